/*
 * Builds a vertical rich-text editor whose direct children are text blocks (EditText) and image
 * blocks (a RelativeLayout holding a RichTextImageView and a close button). The child order is the
 * document order. Local images go in at the last-focused text's cursor by splitting that text into
 * two blocks around the image, while network images are appended at the end. A backspace at the
 * start of a block deletes the image above it or merges into the text above it. getListData and
 * getMapContent walk the children in order to export content, and the setListData overloads
 * rebuild it by appending; lastFocusEdit is the shared insertion point.
 */
package com.raldefen.yinghuo.widget.richedittextview;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RichTextEditor extends RichTextInterceptLinearLayout {
    private static final int DEFAULT_PADDING_DP = 5;
    private static final int DEFAULT_MARGIN_DP = 5;

    //Context
    private Context context;
    //View容器
    private LayoutInflater inflater;
    /**
     * Always this view, because init assigns it; all block additions and removals go through it.
     */
    private LinearLayout container;
    //事件
    private View.OnKeyListener keyListener;
    /**
     * The click target is the close button inside an image block, so its parent is the whole
     * block.
     */
    private View.OnClickListener deleteClickListener;//点击删除图片
    private View.OnFocusChangeListener focusListener;
    //布局切换动画
    private LayoutTransition layoutTransition;
    //Tag计数器
    private int tagCounter = 0x1;

    private int paddingHorizontal = 0; //内容左部文本距离edittext的间距
    /**
     * mergeTexts reads this index to find the two blocks that became neighbours after a removal.
     */
    private int focusedIndex = 0; //被删除控件所在的位置

    private LayoutClickListener layoutClickListener;

    //最后获得焦点的EditText
    private EditText lastFocusEdit;
    //是否允许不禁止编辑状态
    private boolean editEnabled = true;
    //图片存储模式
    private boolean useUrlMode;
    private int imageMode;

    /**
     * getListData uses BR for an empty text block, and setListData turns BR back into an empty
     * appended block.
     */
    public enum EditDataType {
        TEXT,    //文本
        BR,    //换行
        IMAGE    //图片
    }

    private char newlineChar = '\n';

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichTextEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 初始化容器
     */
    private void init() {
        inflater = LayoutInflater.from(context);
        container = this;
        //容器共有属性
        setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        //布局切换动画
        initLayoutTransition();
        //事件
        keyListener = new View.OnKeyListener() {//文本框退格监听
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断删除键code和动作
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // Acts only on key-down, so one press merges once. Returning false leaves the
                    // event to the EditText's own handling.
                    mergeWithPrevious((EditText) v);
                }
                return false;
            }
        };
        deleteClickListener = new View.OnClickListener() {//点击删除图片监听
            @Override
            public void onClick(View v) {
                // The close button sits directly inside the image block, so removing its parent
                // removes the image and the button together.
                RelativeLayout parent = (RelativeLayout) v.getParent();
                deleteImageOrView(parent);
            }
        };
        focusListener = new View.OnFocusChangeListener() {//文本框获取焦点
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus loss does not clear this, so insertImageAtCursor and hideKeyboard
                    // always work on the most recently focused block.
                    lastFocusEdit = (EditText) v;
                }
            }
        };

        //默认父控件LayoutParams
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        //横向间距
        paddingHorizontal = dp2px(DEFAULT_PADDING_DP);

        //添加一个默认edittext
        EditText firstEdit = createEditText("", dp2px(DEFAULT_PADDING_DP));
        // The editor starts with one empty text block, so lastFocusEdit is non-null before any
        // focus event.
        container.addView(firstEdit, layoutParams);
        lastFocusEdit = firstEdit;
    }

    ////////////////////////////////////ImagePart////////////////////////////////////////////////////

    /**
     * 获取图片路径
     * @return String
     */
    public String getRichTextImageDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 生成Bitmap对象
     * @param filePath 文件绝对路径
     * @param reqWidth 要求图片宽度
     * @return Bitmap
     */
    private Bitmap decodeSampledBitmap(String filePath, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth > 0 && width > reqWidth) {
            // The first pass read only the bounds; this divisor applies only when the image is
            // wider than reqWidth. Example: width 2000 and reqWidth 720 give 1 + 2 = 3.
            // BitmapFactory rounds that down to a power of two, 2, so the decoded width is 1000.
            inSampleSize = 1 + width / reqWidth;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the external storage root, replacing any
     * existing file of the same name. Returns the absolute path, or null if the bitmap is null or
     * an I/O error occurs.
     */
    public String saveBitmap(String imageName, Bitmap bitmap) {
        // Strips every non-word character; for example "a-b.c" becomes "abc", saved as "abc.jpg".
        String imgName = imageName.replaceAll("[^\\w]", "");
        if (bitmap == null) { return null; }
        String rootPath = getRichTextImageDirectory();
        File dir = new File(rootPath);
        if (!dir.exists()) { dir.mkdirs(); }
        File file = new File(rootPath + File.separator + imgName + ".jpg");
        if (file.exists()) { file.delete(); }
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called by insertImageView after the image is configured and before its block is queued for
     * adding; it does nothing here.
     */
    private void onImageViewInserted(RichTextImageView image) {
    }

    /**
     * insertImageAtCursor first adds the split-off text at the same index synchronously. When this
     * delayed add runs, it pushes that text down one slot, leaving the image between the two
     * halves.
     */
    private void insertImageView(final int index, Bitmap bitmap, String absolutePath) {
        if (bitmap == null) { return; }
        final RelativeLayout layout = createImageLayout();
        final RichTextImageView imageView = (RichTextImageView) layout.findViewById(R.id.edit_imageView);
        String filePath = absolutePath; // 路径
        imageView.setImageBitmap(bitmap);
        imageView.setBitmap(bitmap);
        imageView.setAbsolutePath(filePath);

        //调整imageView的高度
        int imageHeight = bitmap.getHeight();
        int imageWidth = bitmap.getWidth();
        // The arithmetic is integer before the float store. Example: editor width 720 and a
        // 1440×960 image give 720*960/1440 = 480. Only images wider than the editor get this
        // explicit size.
        float scaleHeight = getWidth() * imageHeight / imageWidth;
        if (imageWidth > getWidth()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getWidth(), (int) scaleHeight);
            imageView.setLayoutParams(lp);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        onImageViewInserted(imageView);

        //使用postDelay增加延迟效果
        // Added before the block now at index, so later inserts during the delay keep the order.
        final View next = container.getChildAt(index);
        container.postDelayed(new Runnable() {
            public void run() {
                container.addView(layout, container.indexOfChild(next));
            }
        }, 200);
    }

    /**
     * 生成文本输入框
     * @param hint
     * @param paddingTop
     * @return EditText
     */
    private EditText createEditText(String hint, int paddingTop) {
        // Inflated with no parent, so the layout params come from the later addView call. Each
        // block takes the next tagCounter value as its tag.
        EditText editText = (EditText) inflater.inflate(R.layout.richtextedit_textview, null);
        //添加退格监听
        editText.setOnKeyListener(keyListener);
        editText.setTag(tagCounter++);
        //设置水平间距
        editText.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
        editText.setHint(hint);
        //焦点监听
        editText.setOnFocusChangeListener(focusListener);
        return editText;
    }

    /**
     * 生成图片View
     */
    private RelativeLayout createImageLayout() {
        // The close button gets the same tag as its block, and its click listener removes the
        // button's parent.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.richtextedit_imageview, null);
        layout.setTag(tagCounter++);
        View closeView = layout.findViewById(R.id.image_close);
        closeView.setTag(layout.getTag());
        closeView.setOnClickListener(deleteClickListener);
        // editEnabled is read at creation time, so blocks made before setEditEnable keep their
        // close-button visibility.
        if (!editEnabled) {
            closeView.setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * 删除图片或View
     */
    private void deleteImageOrView(View view) {
        // A delete request during the 300 ms layout animation is dropped, not queued.
        if (!layoutTransition.isRunning()) {
            focusedIndex = container.indexOfChild(view);
            container.removeView(view);
        }
    }

    /**
     * 合并前右两个EditText
     */
    private void mergeTexts() {
        // Looks at the blocks on each side of focusedIndex, meaning the block before the removed
        // one and the block that slid into its slot. Only when both are text blocks is the second
        // appended to the first, joined by a newline unless it is empty. Example: "ab" and "cd"
        // become "ab\ncd", with the cursor after "ab".
        View preView = container.getChildAt(focusedIndex - 1);
        View nextView = container.getChildAt(focusedIndex);
        if (preView != null && preView instanceof EditText) {
            if (nextView != null && nextView instanceof EditText) {
                EditText preEdit = (EditText) preView;
                EditText nextEdit = (EditText) nextView;
                String text1 = preEdit.getText().toString();
                String text2 = nextEdit.getText().toString();
                String merged = text1;
                if (text2.length() > 0) {
                    merged = text1 + "\n" + text2;
                }
                // The transition is detached so this removal is not animated, and re-attached
                // right after so later changes animate again.
                container.setLayoutTransition(null);
                container.removeView(nextEdit);
                preEdit.setText(merged);
                preEdit.requestFocus();
                preEdit.setSelection(text1.length(), text1.length());
                container.setLayoutTransition(layoutTransition);
            }
        }
    }

    /**
     * 合并与preView的内容
     */
    private void mergeWithPrevious(EditText editText) {
        // Only a backspace at the very start of a block reaches the block above: an image above is
        // deleted, and a text above absorbs this block's text. Example: "ab" above and "cd" here
        // give "abcd", with the cursor after "ab". For the first block, getChildAt(-1) returns
        // null, so nothing happens.
        if (editText.getSelectionStart() == 0) {
            int curIndex = container.indexOfChild(editText);
            View preView = container.getChildAt(curIndex - 1); //获取父容器里当前view的前一个view
            if (preView != null) {
                if (preView instanceof RelativeLayout)
                    deleteImageOrView(preView);
                else if (preView instanceof EditText) {
                    String str1 = editText.getText().toString();
                    EditText preEdit = (EditText) preView;
                    String str2 = preEdit.getText().toString();

                    container.setLayoutTransition(null);
                    container.removeView(editText);
                    container.setLayoutTransition(layoutTransition);
                    preEdit.setText(str2 + str1);
                    preEdit.requestFocus();
                    preEdit.setSelection(str2.length(), str2.length());
                    // Set directly so the insertion point never stays on the block that was just
                    // removed.
                    lastFocusEdit = preEdit;
                }
            }
        }
    }
    /**
     * 插入图片
     * @param bitmap 图片的absolutePath不为null
     */
    private void insertImageAtCursor(Bitmap bitmap, String absolutePath) {
        // Splits lastFocusEdit at its cursor. The text before the cursor stays, a new block at
        // curIndex + 1 takes the text after it, and the image is queued for the same index.
        // Example: "hello world" with the cursor at 5 leaves "hello" and creates "world".
        String lastEditStr = lastFocusEdit.getText().toString(); //获取光标所在的EditText的内容
        int cursorIndex = lastFocusEdit.getSelectionStart();     //获取光标所在的位置
        //获取光标所在的EditText光标前面的文本
        String fastStr = lastEditStr.substring(0, cursorIndex).trim();
        int curIndex = container.indexOfChild(lastFocusEdit);     //光标所在位置EditText的index

        lastFocusEdit.setText(fastStr);// 将光标前面的内容保留在光标所在的原来的EditText里
        String secondStr = lastEditStr.substring(cursorIndex).trim();//获取光标后的内容
        insertTextView(curIndex + 1, secondStr);//在光标所在的后面的位置插入一个新的EditText
        insertImageView(curIndex + 1, bitmap, absolutePath);         //在光标所在的位置插入图片

        lastFocusEdit.requestFocus();
        lastFocusEdit.setSelection(fastStr.length(), fastStr.length());
        // Hidden after inserting even though focus was just requested on the first half.
        hideKeyboard();
    }

    /**
     * A single transition object is shared by every change. Non-animated operations detach it and
     * re-attach it afterwards, and deleteImageOrView checks isRunning on it.
     */
    private void initLayoutTransition() {
        layoutTransition = new LayoutTransition();
        container.setLayoutTransition(layoutTransition);
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                                      int transitionType) {
                transition.isRunning();
            }

            @Override
            public void startTransition(LayoutTransition arg0, ViewGroup arg1, View arg2, int arg3) {
            }
        });
        layoutTransition.setDuration(300);
    }

    //HandlerPart
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /////////////////////////////////////////API/////////////////////////////////////////////////////////

    /**
     * 清空数据
     */
    public void clearAll() {
        // This also removes the initial text block, so a fresh empty text block is added back and
        // becomes the insertion point.
        container.removeAllViews();
        insertTextView(-1, "");
        lastFocusEdit = (EditText) container.getChildAt(0);
    }

    /**
     * 获取图文顺序列表数据
     * @return List<RichTextItem>
     */
    public List<RichTextItem> getListData() {
        // Produces one item per child, in order. A text block becomes TEXT with its text, or BR
        // when empty. An image block becomes IMAGE with its absolutePath, which is a file path for
        // local images and the URL for network images.
        List<RichTextItem> dataList = new ArrayList<RichTextItem>();
        int num = container.getChildCount();
        for (int index = 0; index < num; index++) {
            View itemView = container.getChildAt(index);
            RichTextItem item = new RichTextItem();
            if (itemView instanceof EditText) {
                EditText editText = (EditText) itemView;
                item.content = (editText.getText().toString());
                if (item.content.isEmpty()) {
                    item.type = EditDataType.BR;
                } else {
                    item.type = EditDataType.TEXT;
                }
            } else if (itemView instanceof RelativeLayout) {
                item.content = (((RichTextImageView) itemView.findViewById(R.id.edit_imageView)).getAbsolutePath());
                item.type = EditDataType.IMAGE;
            }
            dataList.add(item);
        }
        return dataList;
    }

    //key1：br 回车标签
    //key2：text 文字
    //key3：img 图片名关键字
    public List<Map<String, Object>> getMapContent() {
        // Every output element is a single-key map, and text blocks are split at each newline.
        // Example: "ab\n\ncd" yields {text:ab}, {br}, {br}, {text:cd}. An empty block yields one
        // {br}.
        List<Map<String, Object>> dataList = new ArrayList<>();
        Map<String, Object> map;
        int num = container.getChildCount();
        for (int index = 0; index < num; index++) {
            View itemView = container.getChildAt(index);
            if (itemView instanceof EditText) {

                EditText editText = (EditText) itemView;
                if(TextUtils.isEmpty(editText.getText())){
                    map = new HashMap<>();
                    map.put(RichTextItem.KEY_BR, RichTextItem.BR_HTML);
                    dataList.add(map);
                }else {
                    Editable editable = editText.getText();
                    map = new HashMap<>();
                    StringBuilder textBuilder = new StringBuilder();
                    //这里是优化掉换行，单独做一个map值加入集合
                    for (int i = 1; i <= editable.length(); i++) {
                        CharSequence thisChar = editable.subSequence(i - 1, i);
                        if (thisChar.toString().equals("\n")) {//遇到换行后把同时之前的内容也做为一个map同时加入集合
                            if (textBuilder.length() > 0) {//如下一个图片上面全是换行而没有内容会造成textBuilder长度为0，就不需要加入集合了，这样会导致在ui上显示出多余换行
                                map.put(RichTextItem.KEY_TEXT, textBuilder.toString());
                                dataList.add(map);
                                map = new HashMap<>();
                                textBuilder.delete(0, textBuilder.length());
                            }
                            map.put(RichTextItem.KEY_BR, RichTextItem.BR_HTML);
                            dataList.add(map);
                            map = new HashMap<>();//map不需要使用同一个，因为最终都是要加入上面的集合中，每次都要新的map
                        } else {
                            textBuilder.append(editable.subSequence(i - 1, i));
                        }
                    }
                    if (textBuilder.length() > 0) {
                        map.put(RichTextItem.KEY_TEXT, textBuilder.toString());//对内容末尾的文字处理
                        dataList.add(map);
                    }
                }
            } else if (itemView instanceof RelativeLayout) {
                map = new HashMap<>();
                RichTextImageView imageView = (RichTextImageView) itemView.findViewById(R.id.edit_imageView);
                // Both wrappers take urlPath and tmpId from the image view. This class sets
                // urlPath only for network images and never sets tmpId.
                if (useUrlMode) {
                    map.put(RichTextItem.KEY_IMAGE, new RichTextItem.UrlImageData(imageView.getUrlPath(), imageView.getTmpId()));
                } else {
                    map.put(RichTextItem.KEY_IMAGE, new RichTextItem.TmpImageData(imageView.getUrlPath(), imageView.getTmpId()));
                }
                dataList.add(map);
            }
        }
        return dataList;
    }

    ////////////////////////////////////////////Action/////////////////////////////////////////////////
    public interface LayoutClickListener {
        /**
         * Invoked on every touch-up inside the editor, from onInterceptTouchEvent.
         */
        void layoutClick();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(lastFocusEdit.getWindowToken(), 0);
    }

    /**
     * Does nothing when there are no children or the last child is an image block.
     */
    public void setLastEditHint(String hint) {
        //必要时在末尾添加一个空的edittext并设置提示
        int childCount = container.getChildCount();
        View lastView = container.getChildAt(childCount - 1);
        if (lastView instanceof EditText) {
            EditText lastEdit = (EditText) lastView;
            if (lastEdit.getText() != null && lastEdit.getText().length() >= 1) {
                insertTextView(-1, "");
            } else {
                lastEdit.setText("");
            }
            lastView = container.getChildAt(container.getChildCount() - 1);
            if (lastView instanceof EditText) {
                ((EditText) lastView).setHint(hint);
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, which casts to
     * 14.
     */
    public int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (scale * dp + 0.5f);
    }

    @Override
    public void setIntercept(boolean intercept) {
        super.setIntercept(intercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The callback fires on ACTION_UP, but the interception decision is still left to the
        // parent class, so children keep receiving touches unless setIntercept(true) was called.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (layoutClickListener != null) {
                layoutClickListener.layoutClick();
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setLayoutClickListener(LayoutClickListener layoutClickListener) {
        this.layoutClickListener = layoutClickListener;
    }

    /**
     * Decodes the file, downsampled to the editor's current width, and inserts it at the cursor.
     * Empty paths and files that fail to decode are ignored without notice.
     */
    public void insertLocalImage(String imagePath) {
        if (StringUtils.isEmpty(imagePath)){
            return;
        }
        Bitmap bitmap = decodeSampledBitmap(imagePath, getWidth());
        if (bitmap == null) {
            return;
        }
        insertImageAtCursor(bitmap, imagePath);
    }

    /**
     * Always appends at the end: a centred placeholder icon first, then a new empty text block.
     * When loading completes, ImageLoader's callback swaps in the downloaded bitmap and sizes it
     * the same way insertImageView does. The URL serves as both absolutePath and urlPath.
     */
    public void insertNetworkImage(final String url) {
        if (url == null) { return; }
        final RelativeLayout layout = createImageLayout();
        final RichTextImageView imageView = (RichTextImageView) layout.findViewById(R.id.edit_imageView);
        imageView.setImageResource(R.drawable.icon);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setAbsolutePath(url);
        imageView.setUrlPath(url);
        // Added synchronously, unlike insertImageView's delayed add, so the empty text block
        // appended next ends up below the image.
        container.addView(layout);

        insertTextView(-1, "");
        ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
                imageView.setBitmap(loadedImage);

                //调整imageView的高度
                int imageHeight = loadedImage.getHeight();
                int imageWidth = loadedImage.getWidth();
                float scaleHeight = getWidth() * imageHeight / imageWidth;
                if(imageWidth > getWidth()){
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getWidth(), (int) scaleHeight);
                    imageView.setLayoutParams(lp);
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            }
        });
    }

    /**
     * 在末尾追加文本
     */
    public void appendText(String text) {
        // Fills the last block if it is empty, otherwise adds a new block after it. Example:
        // appending "a" to the initial empty block reuses that block, then appending "b" adds a
        // second block.
        int viewCount = container.getChildCount();
        View lastView = container.getChildAt(viewCount - 1);
        if (lastView instanceof EditText) {
            EditText lastEdit = (EditText) lastView;
            if (lastEdit.getText() != null && lastEdit.getText().length() >= 1) {
                insertTextView(-1, text);
            } else {
                lastEdit.setText(text);
            }
        }
    }

    /**
     * An index of -1 appends at the end. The new block is added without animation and takes
     * editEnabled as its enabled state.
     */
    private void insertTextView(int index, String text) {
        EditText textView = createEditText("", getResources().getDimensionPixelSize(R.dimen.richtextedit_padding_top));
        textView.setText(text);
        textView.setEnabled(editEnabled);
        container.setLayoutTransition(null);
        container.addView(textView, index);
        container.setLayoutTransition(layoutTransition);
    }

    private void moveCursorToEnd() {
        View lastView = container.getChildAt(container.getChildCount() - 1);
        if (lastView instanceof EditText) {
            lastFocusEdit = (EditText) lastView;
            lastFocusEdit.setSelection(lastFocusEdit.getText().length());
        }
    }

    public void setEditEnable(boolean enable) {
        // Affects only blocks created afterwards; existing text blocks and close buttons keep
        // their state.
        this.editEnabled = enable;
    }

    /**
     * 设置图文顺序列表数据
     * @param richTextItems List<RichTextItem>
     */

    public void setListData(List<RichTextItem> richTextItems) {
        if (richTextItems.size() > 0) {
            for (RichTextItem richTextItem : richTextItems) {
                if (richTextItem.type == EditDataType.TEXT) {
                    appendText(richTextItem.content);
                } else if (richTextItem.type == EditDataType.BR) {
                    appendText("");
                } else if (richTextItem.type == EditDataType.IMAGE) {

                    //查看content参数是否是网络图片
                    if (richTextItem.content.startsWith("http://") || richTextItem.content.startsWith("https://")) {
                        insertNetworkImage(richTextItem.content);
                    } else {
                        moveCursorToEnd();
                        insertLocalImage(richTextItem.content);
                    }
                }
            }
        }
    }

    /**
     * 设置图文顺序数据
     * @param jsonArray JSONArray
     */
    //加载图文顺序JsonArray数据
    public void setListData(JsonArray jsonArray) {
        // Each element is classified by the first key present, checked in the order "text", "br",
        // then "img"; these are the same names as RichTextItem's KEY_ constants. An img entry must
        // be an object with a "src" string, which is routed like the list overload.
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                //文字
                if (jsonObject.get("text") != null) {
                    appendText(jsonObject.get("text").getAsString());
                }
                //换行
                else if (jsonObject.get("br") != null){
                    appendText("");
                }
                //图片
                else if(jsonObject.get("img") != null) {
                    JsonObject jsonImage = jsonObject.getAsJsonObject("img");
                    if (jsonImage != null && jsonImage.get("src") != null) {
                        //查看content参数是否是网络图片
                        if (jsonImage.get("src").getAsString().startsWith("http://") || jsonImage.get("src").getAsString().startsWith("https://")) {
                            insertNetworkImage(jsonImage.get("src").getAsString());
                        } else {
                            moveCursorToEnd();
                            insertLocalImage(jsonImage.get("src").getAsString());
                        }
                    }
                }
            }

        }
    }


    /**
     * 设置图片存储方式和模式
     * @param userUrlMode 是否适用网络图片模式
     * @param imageMode  图片存储模式
     */
    public void setImageMode(boolean userUrlMode, int imageMode) {
        // useUrlMode decides whether getMapContent wraps images in UrlImageData or TmpImageData.
        this.useUrlMode = userUrlMode;
        this.imageMode = imageMode;
    }
}
