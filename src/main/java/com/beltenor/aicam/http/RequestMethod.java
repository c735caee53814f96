/*
 * Blocking HTTP helpers on HttpURLConnection that send a request and turn a JSON reply into an
 * object of the class the caller passes, using Gson. GetMethod, postMethod and uploadMethod follow
 * one path: open and configure the connection, send, read the whole body with
 * convertStreamToString only on status 200, then parse. A non-200 status, an empty or unreadable
 * body, a parse error or an IOException instead yields a BaseBean holding the status (or -1) and a
 * message. All of them wait on the network, so callers must run them off the Android main thread.
 */
package com.beltenor.aicam.http;

import android.text.TextUtils;
import android.util.Log;

import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.DesUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class RequestMethod {
    private static final String TAG = "httpclient";
    public static long postFileTotalLength = 0;

    /**
     * GET请求，decodeFlag为2时响应内容需DES解密
     */
    @SuppressWarnings("unchecked")
    public static <T> T GetMethod(String httpurl, Class<T> classOfT, int decodeFlag) {
        // Each branch below sets resultT, either to the parsed reply or to a BaseBean; because
        // generics are erased, the (T) cast on the BaseBean checks nothing here, so the caller
        // receives a BaseBean whatever classOfT is and any type check happens where the caller
        // uses the result.
        InputStream is = null;
        HttpURLConnection connection = null;
        Gson gson = new Gson();
        T resultT = null;
        try {
            URL url;

            Log.e(TAG, "++++++++request Url:" + httpurl);

            url = new URL(httpurl);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            // Both limits are 10000 ms; a timeout throws an IOException subclass, which lands in
            // the -1 branch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // 发送至Web应用服务器

            connection.setRequestProperty("Accept-Charset", "utf-8");
            // Asks the server to close the socket after the reply, so each call opens a fresh
            // connection.
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("referer", "www.vendor.example");
            connection.setRequestProperty("SecurityFlag", setSecurityFlag());
            connection.connect();
            int responseCode = connection.getResponseCode();


            // getResponseCode sends the request and waits for the status line; only exactly 200
            // counts as success, so even 201 or 204 go to the service-error branch.
            if (responseCode == 200) {
                is = connection.getInputStream();
                // convertStreamToString returns null if reading fails, and TextUtils.isEmpty
                // treats null as empty, so a broken read ends in the empty-data BaseBean rather
                // than the -1 branch.
                String jString = convertStreamToString(is);

                Log.e(TAG, "--------fetch data:" + jString);
                if (!TextUtils.isEmpty(jString)) {
                    if (decodeFlag == 2) {
                        // With decodeFlag 2, a body containing the quoted key retInfo is parsed as
                        // plain JSON; any other body has every double quote removed, so a reply
                        // sent as the JSON string "A1B2" becomes A1B2, and the rest goes to
                        // DesUtils.strDec with three fixed string arguments.
                        if (!jString.contains("\"retInfo\"")) {
                            jString = jString.replace("\"", "");
                            jString = DesUtils.strDec(jString, "DIK", "UER", "ORL");
                        }
                        Log.e(TAG, "-----md5---fetch data:" + jString);
                    } else {
                        Log.e(TAG, "--------fetch data:" + jString);
                    }
                    try {
                        resultT = gson.fromJson(jString, classOfT);
                    } catch (Exception e) {
                        Log.d(TAG, "json 格式有误");
                        BaseBean baseBean = new BaseBean(responseCode, "json 格式有误");
                        // The BaseBean is serialized to JSON and parsed back, so the returned
                        // object is a fresh copy holding only the fields Gson writes.
                        resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "数据异常!(数据为空)");
                    BaseBean baseBean = new BaseBean(responseCode, "数据异常!(数据为空)");
                    resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
                }
            } else {
                Log.d(TAG, "服务异常!(code:" + responseCode + ")");
                BaseBean baseBean = new BaseBean(responseCode, "服务异常!(code:" + responseCode + ")");
                resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "fetch data(error):" + e.toString());

            // -1 marks a failure with no HTTP status, including a malformed URL, since
            // MalformedURLException is an IOException.
            BaseBean baseBean = new BaseBean(-1, "网络异常!(error:" + e.toString() + ")");
            resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
        } finally {
            // Runs on every path, so the stream and connection are released even after a failure.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resultT;
    }

    /**
     * Appends one random digit from 1 to 6 to the current time value: Math.random() is in [0,1),
     * times 6 gives [0,6), the int cast gives 0 to 5, and +1 gives 1 to 6; with a time of 12345
     * and a draw of 0.5 the result is "123454".
     */
    public static String setSecurityFlag() {
        String time = String.valueOf(AndroidUtils.getCurrentDTime());
        int randomSix = (int) (Math.random() * (6)) + 1;
        return time + randomSix;
    }

    /**
     * params must be a non-null, already form-encoded string such as a=1&b=2; it is sent as UTF-8
     * with no further encoding, and a null throws NullPointerException, which is not caught here
     * and leaves the method once the finally block has run.
     */
    @SuppressWarnings("unchecked")
    public static <T> T postMethod(String httpurl, Class<T> classOfT,
                                   String params) {
        InputStream is = null;
        HttpURLConnection connection = null;
        Gson gson = new Gson();
        T resultT = null;
        try {
            URL url;
            try {
                url = new URL(httpurl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // 发送至Web应用服务器

                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.setRequestProperty("Connection", "close");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");// 表单方式提交参数
                connection.connect();

                // The body must be fully written and its stream closed before getResponseCode,
                // which sends the request and waits for the reply.
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(params.getBytes("utf-8"));
                outputStream.flush();
                outputStream.close();
                int responseCode = connection.getResponseCode();
                // Same result rules as GetMethod, but with no decryption step and no SecurityFlag
                // header.
                if (responseCode == 200) {
                    is = connection.getInputStream();
                    String jsonstr = convertStreamToString(is);
                    if (!TextUtils.isEmpty(jsonstr)) {
                        try {
                            resultT = gson.fromJson(jsonstr, classOfT);
                        } catch (Exception e) {
                            BaseBean baseBean = new BaseBean(responseCode, "json 格式有误");
                            resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
                            e.printStackTrace();
                        }
                    } else {
                        BaseBean baseBean = new BaseBean(responseCode, "数据异常!(数据为空)");
                        resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
                    }
                } else {
                    BaseBean baseBean = new BaseBean(responseCode, "服务异常!(code:" + responseCode + ")");
                    resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
                BaseBean baseBean = new BaseBean(-1, "网络异常!(error:" + e.toString() + ")");
                resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return resultT;
    }

    // 未实现上传，始终返回null
    public static <T> T postFile(String actionUrl, File fileUrl,
                                 UploadProgressCallback callBack, boolean isFirstHost,
                                 Class<T> classOfT) {
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T uploadMethod(final String httpuri, Class<T> modeClass,
                                     final File imgFile, HashMap<String, Object> values) {
        // Unlike the other helpers, this one returns null, not a BaseBean, when the file is null,
        // the URL is null or empty, the connection cannot be opened or its output stream cannot be
        // obtained.
        Gson gson = new Gson();
        T resultT = null;
        if (imgFile == null) {
            return resultT;
        }
        if (httpuri == null || httpuri.length() == 0) {
            return resultT;
        }
        // 上传文件需要的参数,
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";
        String CHARSET = "UTF-8";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(httpuri);
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return resultT;
        }
        conn.setReadTimeout(20000); // 读取超时
        conn.setDoInput(true); // 允许输入
        conn.setDoOutput(true); // 允许输出
        conn.setUseCaches(false); // 不允许使用缓存
        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        conn.setRequestProperty("connection", "close");
        conn.setRequestProperty("Charsert", "UTF-8");
        // This boundary must match the one in every delimiter written to the body; a random UUID
        // per call makes it unlikely to occur inside the file bytes.
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
                + BOUNDARY);//设置文件上传文件头
        conn.setRequestProperty("Accept",//设置支持的文件类型
                "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint, */*");
        DataOutputStream outStream = null;
        try {
            // getOutputStream connects, so every request property must be set before this line.
            outStream = new DataOutputStream(conn.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (outStream == null) {
            conn.disconnect();
            return null;
        }
        // 上传参数
        if (null != values && values.keySet().size() > 0) {
            // 遍历参数names -> 数组
            for (Iterator<String> nameItera = values.keySet().iterator(); nameItera
                    .hasNext(); ) {
                // Each entry becomes its own text part: String.valueOf turns a null value into the
                // text null, HashMap gives no fixed part order, and writeBytes keeps only the low
                // byte of each char, so names must be ASCII while values go out as UTF-8; a failed
                // part is printed and the loop moves on.
                String cparams = nameItera.next();
                // 上传参数
                try {
                    outStream.writeBytes(PREFIX + BOUNDARY + LINE_END);
                    outStream
                            .writeBytes("Content-Disposition: form-data; name=\""
                                    + cparams + "\"" + LINE_END);
                    outStream.writeBytes(LINE_END);
                    outStream.write(String.valueOf(values.get(cparams)).getBytes(CHARSET));
                    outStream.writeBytes(LINE_END);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String fieldName = "ott"; 							//请求中参数名称
        StringBuilder sb = new StringBuilder();
        sb.append(PREFIX);
        sb.append(BOUNDARY);
        sb.append(LINE_END);
        /*
         * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
         * filename是文件的名字，包含后缀名的 比如:abc.png
         */
        sb.append("Content-Disposition: form-data; name=\"" + fieldName
                + "\"; filename=\"" + imgFile.getName() + "\"" + LINE_END);
        // The file part is declared as application/octet-stream whatever the file holds.
        sb.append("Content-Type: application/octet-stream; charset="
                + CHARSET + LINE_END);
        sb.append(LINE_END);

        try {
            // getBytes() uses the platform default charset, which on Android is UTF-8, so a
            // non-ASCII file name is sent in UTF-8.
            outStream.write(sb.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 上传图片内容
        int len = 0;
        try {
            byte[] buffer = new byte[1024];
            InputStream is = new FileInputStream(imgFile);
            try {
                // Copies the file in 1024-byte chunks until read returns -1; the finally closes
                // the file even if a write fails.
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
            } finally {
                is.close();
            }
            outStream.write(LINE_END.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 请求结束标志
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END + LINE_END)
                .getBytes();
        try {
            // With a boundary of abc, the closing delimiter is --abc-- followed by two CRLFs;
            // closing the stream ends the body before the response is read.
            outStream.write(end_data); 						//结束符
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 得到响应码
        try {
            // Same status and parse rules as GetMethod, without the decryption step.
            int res = conn.getResponseCode();
            if (res == 200) {
                InputStream in = conn.getInputStream();
                if (in == null) {
                    return null;
                }
                String jString = convertStreamToString(in);
                if (!TextUtils.isEmpty(jString)) {
                    try {
                        resultT = gson.fromJson(jString, modeClass);
                    } catch (Exception e) {
                        BaseBean baseBean = new BaseBean(res, "json 格式有误");
                        resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
                    }
                } else {
                    BaseBean baseBean = new BaseBean(res, "数据异常!(数据为空)");
                    resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
                }
                in.close();
            } else {
                BaseBean baseBean = new BaseBean(res, "服务异常!(code:" + res + ")");
                resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
            }
        } catch (IOException e) {
            BaseBean baseBean = new BaseBean(-1, "网络异常!(error:" + e.toString() + ")");
            resultT = (T) gson.fromJson(gson.toJson(baseBean), BaseBean.class);
        }
        if (conn != null) {
            conn.disconnect();
        }
        return resultT;
    }

    /**
     * Reads until read returns -1, collecting all bytes first and decoding once at the end with
     * the platform default charset, so a multi-byte character split across two 1024-byte reads
     * still decodes whole. It closes the passed stream on success and returns null on any
     * exception. Being static synchronized, it lets only one thread at a time run it, across all
     * callers of this class.
     */
    public synchronized static String convertStreamToString(InputStream is) {
        try {
            // 将结果流转换成字符串
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] byteBuffer = new byte[1024];
            int nReadSize = 0;
            while ((nReadSize = is.read(byteBuffer)) != -1) {
                baos.write(byteBuffer, 0, nReadSize);
            }
            baos.flush();
            baos.close();
            is.close();
            // 响应内容
            return baos.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
