package constants;

/**
 * 页面之间 startActivityForResult 使用的请求码
 */
public final class RequestCodes {

    /**
     * 从相册选择照片（PhotoSelectorActivity），与图片选择库的请求码一致
     */
    public static final int SELECT_PHOTO = 10001;

    private RequestCodes() {
    }
}
