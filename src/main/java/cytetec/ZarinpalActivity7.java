/*
 * Shows a web payment page for the address passed in the "mail" extra and lets the user enter an
 * activation code afterwards. onCreate Base64-encodes the address into the request URL and loads
 * that URL in a WebView that keeps every navigation inside itself. txtUrl mirrors the current URL
 * until a page whose URL contains verify.php hides it. The activation dialog checks connectivity
 * and a non-empty code before handing mail and code to CyteTec.doActivationTask. Without extras,
 * the activity shows a toast and finishes.
 */
package cytetec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.aminb.zangkhor.R;

import java.io.UnsupportedEncodingException;

public class ZarinpalActivity7 extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zarinpal_buy);

        Bundle bundle = getIntent().getExtras();
        if( bundle != null ){
            // mail is final because the activation click handler below captures it.
            final String mail = bundle.getString("mail");

            // Starts as an empty array so Base64 still gets input if the encoding call throws.
            byte[] data = new byte[0];
            try {
                assert mail != null;
                data = mail.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String levels = Base64.encodeToString(data, Base64.DEFAULT);

            String requestUrl = "http://pay.example/android/request.php?id=107&mail=" + levels;

            final TextView txtUrl = (TextView) findViewById(R.id.txtUrl);
            // Shows the request URL until onPageFinished replaces it with each loaded page's URL.
            txtUrl.setText(requestUrl);


            Button btnBack = (Button) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            Button btnEnterActivationCode = (Button) findViewById(R.id.btnEnterActivationCode);
            btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on every tap, so its listeners are bound to that
                    // dialog's own views.
                    final MyDialogPay dialogThree = new MyDialogPay( ZarinpalActivity7.this);
                    dialogThree.setConfig(R.layout.dialog_zarinpal_three, true, true);
                    final Dialog dialogInstanceThree = dialogThree.getInstance();

                    // These lookups go through the dialog, not the activity, because the buttons
                    // live in dialog_zarinpal_three, whose content setConfig has already set.
                    Button btnBackThree = (Button) dialogInstanceThree.findViewById(R.id.btnBack);
                    btnBackThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogThree.closeDialog();
                        }
                    });

                    Button help_step_end = (Button) dialogInstanceThree.findViewById(R.id.help_step_end);
                    help_step_end.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://pay.example/ask.php")));
                        }
                    });


                    Button btnActivation = (Button) dialogInstanceThree.findViewById(R.id.btnActivation);
                    btnActivation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Connectivity is checked first, so no task starts while offline; a
                            // toast is shown instead.
                            if (!NetworkUtil.isNetworkConnected(getBaseContext())) {
                                Toast.makeText(getBaseContext(), "لطفابه اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
                            } else {
                                EditText txtActivationCode = (EditText) dialogInstanceThree.findViewById(R.id.txtActivationCode);
                                // Trimmed, so a code of only spaces counts as empty.
                                String mActivationCode = txtActivationCode.getText().toString().trim();

                                if (mActivationCode.equals("")) {
                                    Toast.makeText(getBaseContext(), "کدفعالسازی راواردکنید", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The dialog stays open; doActivationTask receives this
                                    // activity, the original address and the entered code.
                                    new CyteTec.doActivationTask(ZarinpalActivity7.this, mail, mActivationCode).execute("1");
                                }
                            }
                        }
                    });

                    dialogThree.showDialog();

                }
            });


            WebView myWebView = (WebView) findViewById(R.id.myWebView);
            myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            WebSettings webSettings = myWebView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            myWebView.setWebViewClient(new WebViewClient() {
                // Non-null only while a page is loading, so a redirect that starts a new page
                // mid-load reuses the open dialog instead of stacking another.
                MyProgressDialog myProgressDialog = null;

                // Loading the URL in this view and returning true keeps every link and redirect
                // inside the WebView instead of an external browser.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    if(myProgressDialog == null)
                    {
                        myProgressDialog = new MyProgressDialog(ZarinpalActivity7.this);
                        myProgressDialog.showProgress("کمی صبرکنید", "درحال بارگذاری ");
                    }
                }
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Closing and clearing the field lets the next onPageStarted show a fresh
                    // dialog.
                    if (myProgressDialog != null) {
                        myProgressDialog.closeProgress();
                        myProgressDialog = null;
                    }
                    txtUrl.setText(url);
                    // Lower-casing makes the match case-insensitive, so a URL ending in
                    // /Verify.php also hides txtUrl; nothing in this activity shows it again
                    // afterwards.
                    if (url.toLowerCase().contains("verify.php")) {
                        txtUrl.setVisibility(View.GONE);
                    }
                }
            });
            // Loading starts only after the client is set, so the first page already raises the
            // progress dialog.
            myWebView.loadUrl(requestUrl);
        }
        else {
            Toast.makeText(this, "bundle not set", Toast.LENGTH_SHORT).show();
            // Without extras there is no address to pay for, so the activity closes at once.
            finish();
        }
    }


}
