/*
 * Holds the billing endpoints and app ids used by CyteTec's purchase tasks, plus the connectivity
 * and email checks run before those requests; both checks delegate to NetworkUtil.
 */
package cytetec;

import android.content.Context;

public class PayFunc {

    public final static String ACTIVE_URL = "http://billing.example/android/active.php";
    public final static String BUY_URL = "http://billing.example/android/request.php";
    public final static String PRE_BUY_URL = "http://billing.example/android/buy.php";


    /**
     * Sent as the appid parameter with both the pre-buy and the activation request.
     */
    public final static int APP_ID = 100;


    public final static int APP_ID1 = 101;
    public final static int APP_ID2 = 102;
    public final static int APP_ID3 = 103;
    public final static int APP_ID4 = 104;
    public final static int APP_ID5 = 105;
    public final static int APP_ID6 = 106;
    public final static int APP_ID7 = 107;
    public final static int APP_ID8 = 108;
    public final static int APP_ID9 = 109;
    public final static int APP_ID10 = 110;
    public final static int APP_ID11 = 111;
    public final static int APP_ID12 = 112;
    public final static int APP_ID13 = 113;
    public final static int APP_ID14 = 114;
    public final static int APP_ID15 = 115;
    public final static int APP_ID16 = 116;
    public final static int APP_ID17 = 117;
    public final static int APP_ID18 = 118;
    public final static int APP_ID19 = 119;
    public final static int APP_ID20 = 120;
    public final static int APP_ID21 = 121;
    public final static int APP_ID22 = 122;
    public final static int APP_ID23 = 123;
    public final static int APP_ID24 = 124;


    public static boolean checkInternet(Context context){
        return NetworkUtil.isNetworkConnected(context);
    }

    /**
     * Rejects an empty string before asking NetworkUtil about the format, so "" gives false and
     * only a non-empty string that passes isValidEmail gives true.
     */
    public static boolean checkEmail(Context context,String emailValue){
        if (!emailValue.equals("")){
            if (NetworkUtil.isValidEmail(emailValue)){
               return true;
            }
        }

        return false;
    }

    /**
     * Blocks the calling thread for 500 ms; an interrupt is printed and swallowed, so the method
     * can return early.
     */
    public void threadDelay(){
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
