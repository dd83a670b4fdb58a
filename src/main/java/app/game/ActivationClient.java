/*
 * Sends an activation request as a form-encoded HTTP POST and turns the reply into a user-facing
 * message. Callers build the form body with clearParams and addParam, then call start2, which runs
 * sendRequest on a new thread through run. On an HTTP 200 reply, sendRequest reads the body, takes
 * the text after "status=" up to the first carriage return, and maps that code onto response. It
 * also sets the shared static activated flag and the instance charged flag. It always ends by
 * calling params.startPayment(), whatever the outcome.
 */
package app.game;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import game.GameHost;

public class ActivationClient implements Runnable {

    /**
     * Static, so every instance shares it; each finished sendRequest overwrites it.
     */
    public static boolean activated = false;
    GameHost params;
    private int responseCode = 0;
    private String response = "";
    private String formBody = "";
    /**
     * Keeps the text before status mapping: the reply body, "" when the reply length is not
     * positive, "1" for a non-200 reply, or "2" after an exception.
     */
    public String rawResponse = "";

    public boolean  charged = false;

    public ActivationClient(GameHost params2) {
        this.params = params2;
    }

    /**
     * Each call starts a separate thread. Because run is synchronized, overlapping calls on one
     * instance run their requests one after another.
     */
    public void start2() {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Only the text after "status=" is used. For a reply like "hRet=0\r\nstatus=1300\r\n" the
     * result is "1300". When there is no "status=", indexOf returns -1, so the substring starts at
     * index 6. On the one-character "1" or "2" markers this throws, and the error is handled in
     * sendRequest.
     */
    private String parseStatus() {
        String data = response.substring(response.indexOf("hRet=") + 5);
        String status = response.substring(response.indexOf("status=") + 7);
        status = status.substring(0, status.indexOf("\r"));
        return status;
    }

    /**
     * Throws NumberFormatException for non-numeric text; sendRequest relies on this to reach its
     * failure branch.
     */
    public static int parseCode(String code) {
        return Integer.valueOf(code).intValue();
    }

    public String getResponse() {
        return response;
    }

    /**
     * Pairs are joined with "&" and appended as given, without encoding: addParam("a","1") then
     * addParam("b","2") gives "a=1&b=2".
     */
    public void addParam(String temp, String CheckCode) {
        if (!formBody.equals("")) {
            formBody += "&";
        }
        formBody += temp + "=" + CheckCode;
    }

    /**
     * formBody survives between requests, so call this before building a new one.
     */
    public void clearParams() {
        formBody = "";
    }

    public void sendRequest() {
        response = "";
        HttpConnection http = null;
        DataOutputStream dos = null;
        InputStream dis = null;
        try {

            String url = "http://10.0.0.172:80/bizcontrol/OrderSingleGame";
            // The "billing.url" system property, when set, replaces the built-in endpoint.
            if (System.getProperty("billing.url") != null) url = System.getProperty("billing.url");
            http = (HttpConnection) Connector.open(url);
            // Prepare HTTP POST request.
            http.setRequestMethod("POST");
            http.setRequestProperty("X-Online-Host", "gmp.i139.cn");
            http.setRequestProperty("Accept", "*/*");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Prepare POST parameters.
            String query = formBody.toString();
            byte[] raw = query.getBytes();
            // The length is the byte count from the platform default encoding, the same bytes
            // written below.
            http.setRequestProperty("Content-Length", Integer.toString(raw.length));

            // Send request parameters.
            dos = http.openDataOutputStream();
            dos.write(raw);
            // The request body is closed before getResponseCode, which is where the reply is
            // awaited.
            dos.close();

            // Get Response
            responseCode = http.getResponseCode();
            if (responseCode == HttpConnection.HTTP_OK) {
                // Read Response data.
                dis = http.openInputStream();
                // getLength returns -1 when the server sends no length. In that case nothing is
                // read and response stays "".
                int length = (int) http.getLength();
                if (length > 0) {
                    byte[] data = new byte[length];
                    dis.read(data);
                    response = new String(data);
                }
            } else {
                response = "1";
            }
        } catch (Exception e) {
            System.out.println("error" + e.getMessage());
            responseCode = -1;
            response = "2";
        } finally {
            try {
                if (http != null) {
                    http.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception e) {
            }
            http = null;
            dos = null;
            dis = null;
        }
        // Saved before response is replaced by a message, so the failure branch can still show the
        // original text.
        rawResponse = response;
        try {
            String sStatus = parseStatus();
            sStatus = sStatus.trim();
            if (sStatus.trim().equals("1300")) {
                charged = false;
                activated = true;
                response = "激活成功,"
                           + "本次操作扣费12元";
            } else if (sStatus.trim().equals("1301")) {
                activated = true;
                charged = true;
                response = "激活成功,"
                           + "本次操作未扣费";
            } else if (sStatus.trim().equals("1312")) {
                activated = false;
                response = "非套餐用户，请先订购套餐";
            } else if (sStatus.trim().equals("1316")) {
                activated = false;
                response = "请确认您已经定购了包月套餐。状态码：1316";
            } else if (sStatus.trim().equals("115")) {
                activated = false;
                response = "您还没有订购本业务，请先订购。状态码：115";
            } else if (sStatus.trim().equals("118")) {
                activated = false;
                response = "您已经订购本业务。状态码：118";
            } else if (sStatus.trim().equals("139")) {
                activated = false;
                response = "您的手机号码无法使用本业务。状态码：139";
            } else if (sStatus.trim().equals("140")) {
                activated = false;
                response = "您没有点播本业务。状态码：140";
            } else if (sStatus.trim().equals("141")) {
                activated = false;
                response = "您的手机号码无法使用本业务。状态码：141";
            } else if (sStatus.trim().equals("1832")) {
                activated = false;
                response = "此业务未上线，敬请期待。状态码：1832";
            } else if (sStatus.trim().equals("1836")) {
                activated = false;
                response = "此业务待测试。状态码：1836";
            } else if (sStatus.trim().equals("1874")) {
                activated = false;
                response = "您的手机号码无法使用本业务。状态码：1874";
            } else if (sStatus.trim().equals("1875")) {
                activated = false;
                response = "无法获取您的手机号请稍候再试。状态码：1875";
            } else if (sStatus.trim().equals("1877")) {
                activated = false;
                response = "请使用手机访问。状态码：1877";
            } else if (parseCode(sStatus) >= 9000) {
                activated = false;
                response = "系统繁忙，请您稍后再试。状态码：" + parseCode(sStatus);
            } else {
                activated = false;
                response = "激活失败,状态码：" + sStatus + "，请返回重试";
            }
        } catch (Exception e) {
            activated = false;
            response = "激活失败，状态码：" + rawResponse + ",请返回重试";
        }
        // Runs on the request thread after every outcome, so startPayment must read activated or
        // response to tell success from failure.
        params.startPayment();
    }

    public synchronized void run() {
        sendRequest();
    }
}
