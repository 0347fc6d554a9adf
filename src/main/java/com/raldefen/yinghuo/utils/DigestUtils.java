package com.raldefen.yinghuo.utils;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 数字摘要算法(MD5、SHA-1)相关的工具集合类。
 */
public class DigestUtils {

    /**
     * 使用MD5算法来对输入的字符串进行加密，并统一使用大写字母输出结果
     *
     * @param src 待加密处理的有效字符串
     * @return 加密处理后的结果
     */
    public static String encryptMd5Upper(String src) {
        return md5Upper(src);
    }

    /**
     * 使用MD5算法来对输入的字符串进行加密，并在输出结果进行SHA1加密。
     * <p>输出结果为{@link String}类型</p>
     *
     * @param src 待加密处理的有效字符串
     * @return 加密处理后的结果
     */
    public static String encryptMd5ThenSha1(String src) {
        return md5ThenSha1(src);
    }

    /**
     * 使用MD5算法来对输入的字符串进行加密，并统一使用大写字母输出结果。
     * <p>封装默认统一输出为大写字符的接口</p>
     *
     * @param value 待加密处理的有效字符串
     * @return 加密处理后的结果
     * @see #encryptMd5Upper(String)
     */
    public static String encryptMd5(String value) {
        return encryptMd5Upper(value);
    }

    /**
     * 使用MD5算法来对输入的字符串进行加密，并统一使用大写字母输出结果。
     * <p>封装方法的主要目的是让调用者有个简单方便的加密函数使用。</p>
     *
     * @param value 待加密处理的有效字符串
     * @return 加密处理后的结果
     * @see #md5Upper(String)
     */
    public static String hashMd5(String value) {
        return md5Upper(value);
    }



    /**
     * 使用算法名称指定的加密算法来对输入的字符串进行加密，并统一使用小写字母输出结果。
     *
     * @param value     待加密处理的有效字符串
     * @param algorithm 需要使用的加密算法提供者,传空则默认使用{@code md5}算法
     * @return 加密处理后的结果
     * @see java.security.Security
     */
    private static String digest(String value, String algorithm) {
        final String errorTip = "请输入要加密的内容";
        if (value == null || "".equals(value.trim())) {
            throw new IllegalArgumentException(errorTip);
        }
        if (algorithm == null || "".equals(algorithm.trim())) {
            algorithm = "md5";
        }

                /*
              用于加密的消息摘要对象
             */
        MessageDigest messageDigest;
        String resultHexString = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(value.getBytes("UTF8"));

            byte[] resultByteArray = messageDigest.digest();

            resultHexString = toHexString(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultHexString;
    }

    /**
     * 获取文件的MD5 值
     *
     * @param file
     * @return 如果file 不是有效文件对象，则返回空，否则返回文件的MD5 结果。
     */
    public static String getFileMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * 使用循环的方式将字节数组转换为字符串
     *
     * @param bytes 需要转换的数组
     * @return 16进制结果字符串
     */
    private static String toHexString(byte[] bytes) {
        /*
         * 生成16进制字符串
         */
        StringBuilder resultHexString = new StringBuilder();
        for (byte resultByte : bytes) {
            resultHexString.append(Integer.toHexString(0x0100 + (resultByte & 0x00FF)).substring(1, 3));
        }
        return resultHexString.toString();
    }

    /**
     * 使用MD5算法来对输入的字符串进行加密，并使用大写字母输出结果
     * <p>输出结果为{@link String}类型</p>
     *
     * @param value 待加密处理的有效字符串
     * @return 加密处理后的结果
     */
    @SuppressLint("DefaultLocale")
    public static String md5Upper(String value) {
        return digest(value, "md5").toUpperCase();
    }

    /**
     * 使用MD5算法来对输入的字符串进行加密，并在输出结果进行SHA1加密。
     * <p>输出结果为{@link String}类型</p><br/>
     *
     * @param value 待加密处理的有效字符串
     * @return 加密处理后的结果
     */
    public static String md5ThenSha1(String value) {
        return sha1(md5Upper(value));
    }

    /**
     * 使用MD5算法来对输入的字符串进行加密
     * <p>输出结果为{@link String}类型</p>
     *
     * @param value 待加密处理的有效字符串
     * @return 加密处理后的结果
     */
    @SuppressLint("DefaultLocale")
    public static String md5Hex(String value) {
        return digest(value, "md5");
    }

    /**
     * 使用SHA1算法来对输入的字符串进行加密
     * <p>输出结果为{@link String}类型</p>
     *
     * @param value 待加密处理的有效字符串
     * @return 加密处理后的结果
     */
    public static String sha1(String value) {
        return digest(value, "sha-1");
    }
}
