/*
 * Lets a user register a GFan account. onCreate wires a form whose register button checks the
 * fields in order. When every check passes, it shows a progress panel and hands a RegisterRequest
 * to an HTTPThread built with registerHandler. The request's doStart posts a natively built body
 * to the register URL and keeps the response, and doParse then sends that response to
 * registerHandler as msg.obj. The handler hides the panel and then either returns the typed name
 * and password to the caller with RESULT_OK and finishes, or shows an error toast chosen by status
 * code.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.NetUtils.HTTPInterface;
import com.NetUtils.HTTPThread;
import com.NetUtils.HttpClientFactory;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.util.EntityUtils;

public class RegisterGFanActivity extends Activity {
    private static final String URL = "https://api.gfan.com/uc1/common/register";
    private static final String UserAgent = "packageName=com.FenraDex,appName=FenraDex,channelID=28";
    
    /**
     * Extra keys under which Parse puts the registered name and password in the result intent; a
     * caller reads the result with these same keys.
     */
    public static final String Namekey = "Namekey";
    public static final String PassKey = "PassKey";
    
    /**
     * Status codes from the server: 200 means success, ParseError maps each of 213 to 217 to its
     * own message, and any other code falls to the unknown-error toast.
     */
    private static final int nStatesSuccess = 200;
    private static final int nStatesNameError = 213;
    private static final int nStatesNameExist = 214;
    private static final int nStatesEmailError = 215;
    private static final int nStatesEmailExist = 216;
    private static final int nStatesPassError = 217;
    
    private EditText EmailEdit;
    private EditText NickEdit;
    private EditText PassEdit;
    private EditText PassConfirm;
    private LinearLayout ProgressBar;
    /**
     * Set by onClick from the trimmed form fields and read later by Parse when the reply is
     * handled, so they hold the values of the latest click.
     */
    private String Name;
    private String Pass;
    
    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity,
     * which lets it touch views and show toasts; only msg.obj is read, msg.what is not checked.
     */
    private Handler registerHandler = new Handler(){
        public void handleMessage(Message msg) {
            HttpResponse response = (HttpResponse) msg.obj;
            // A null response means execute threw in doStart and mResponse was never set.
            if(response == null) {
                ProgressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(RegisterGFanActivity.this, 
                        getString(R.string.GFan_register_net_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                int states = response.getStatusLine().getStatusCode();
                if(states == nStatesSuccess) {
                    // The 200 alone tells of success, so a body that can't be read still returns
                    // the account.
                    try {
                        byte []bResultXml = EntityUtils.toByteArray(response.getEntity());
                        // If the body reads as null, Parse is not called, no result is set and the
                        // activity stays open; only the progress panel is hidden.
                        if(bResultXml != null) {
                            String strXml = new String(bResultXml, "UTF-8");
                            Parse(strXml);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Parse(null);
                    }
                } else {
                   // Example: a 214 reply shows the name-exists toast and leaves the form open for
                   // another try.
                   ParseError(states);
                }
                
                ProgressBar.setVisibility(View.INVISIBLE);
            }
        }
        
        // The xml argument is not read; the result carries the name and password the user typed,
        // not anything from the reply body.
        protected void Parse(String xml) {
            Toast.makeText(RegisterGFanActivity.this, 
                    getString(R.string.GFan_register_success),
                    Toast.LENGTH_SHORT).show();
            
            Intent intent = new Intent();
            intent.putExtra(Namekey, Name);
            intent.putExtra(PassKey, Pass);
            // setResult comes before finish so the caller receives RESULT_OK together with the
            // intent.
            RegisterGFanActivity.this.setResult(Activity.RESULT_OK, intent);
            RegisterGFanActivity.this.finish();
        }
        
        protected void ParseError(int states) {
            String ErrorTip = null;
            if(states == nStatesNameError) 
                ErrorTip = getString(R.string.GFan_register_name_error);
            else if(states == nStatesNameExist)
                ErrorTip = getString(R.string.GFan_register_name_exist);
            else if(states == nStatesEmailError)
                ErrorTip = getString(R.string.GFan_register_email_error);
            else if(states == nStatesEmailExist)
                ErrorTip = getString(R.string.GFan_register_email_exist);
            else if(states == nStatesPassError)
                ErrorTip = getString(R.string.GFan_register_pass_error);
            else 
                ErrorTip = getString(R.string.GFan_register_unknown_error);
            
            Toast.makeText(RegisterGFanActivity.this, 
                    ErrorTip,
                    Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        //设置为系统横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        setContentView(R.layout.registergfan);
        
        EmailEdit = (EditText)findViewById(R.id.GFan_Register_email);
        NickEdit = (EditText)findViewById(R.id.GFan_Register_nick);
        PassEdit = (EditText)findViewById(R.id.GFan_Register_pass);
        PassConfirm = (EditText)findViewById(R.id.GFan_Register_passcomfirm);
        ProgressBar = (LinearLayout)findViewById(R.id.GFan_Register_ProgressBar);
        
        findViewById(R.id.GFan_register_register_btn).setOnClickListener(new OnClickListener(){

            public void onClick(View v) {
                String email = EmailEdit.getText().toString().trim();
                Name = NickEdit.getText().toString().trim();
                Pass = PassEdit.getText().toString().trim();
                String confirm = PassConfirm.getText().toString().trim();
                // The checks run in this order and stop at the first failure, each with its own
                // toast; because of trim, a field of only spaces counts as empty, and the password
                // match compares trimmed values.
                if(TextUtils.isEmpty(email))  
                    Toast.makeText(RegisterGFanActivity.this, getString(R.string.GFan_register_eamil_tip), 
                            Toast.LENGTH_SHORT).show();
                else if(TextUtils.isEmpty(Name))  
                    Toast.makeText(RegisterGFanActivity.this, getString(R.string.GFan_register_name_tip), 
                            Toast.LENGTH_SHORT).show();
                else if(TextUtils.isEmpty(Pass)) 
                    Toast.makeText(RegisterGFanActivity.this, getString(R.string.GFan_register_pass_tip), 
                            Toast.LENGTH_SHORT).show();
                else if(!Pass.equals(confirm)) 
                    Toast.makeText(RegisterGFanActivity.this, getString(R.string.GFan_register_pass_same_tip), 
                            Toast.LENGTH_SHORT).show();
                else {
                    // Shown here and hidden again in registerHandler on every path that handles a
                    // message.
                    ProgressBar.setVisibility(View.VISIBLE);
                    HTTPThread thread = new HTTPThread(registerHandler);
                    thread.doStart(new RegisterRequest(email, Name, Pass));
                }
            }
            
        });
    }
    
    /**
     * One request is made per valid click; it keeps its own copies of the form values and holds
     * the response between doStart and doParse, so doStart must run first or doParse sends a null
     * response.
     */
    class RegisterRequest
    implements HTTPInterface
    {
        private HttpResponse mResponse;
        private String Out;
        private String Nick;
        private String Pass;
        private String Email;
        
        public RegisterRequest(String email, String nick, String pass)
        {
            Email = email;
            Nick = nick;
            Pass = pass;
        }
        
        public void doStart(Handler handler) {
            HttpClient httpClient = HttpClientFactory.createHttpClient(RegisterGFanActivity.this);
            Map<String, String> header = new HashMap<String, String>();
            header.put("User-Agent", UserAgent);
            header.put("Connection", "Keep-Alive");
            header.put("Content-Type", "text/html,*/*");
            HttpPost httpPost = HttpClientFactory.createHttpPost(URL, header);
            
            // Request body is built natively from the account data
            Out = JNIInterface.gfanRegisterAccount(Email, Nick, Pass, "");
            // Out belongs to this request, so a second request's body can't replace it before the
            // producer below writes it during execute.
            if(Out == null) {
                Log.e("Register", "nullxxxxxxxxxxxxx");
            } else  Log.e("Register", "body length " + Out.length());
            // EntityTemplate calls writeTo while execute sends the request, so the body is
            // streamed from Out as UTF-8 at send time; the writer is flushed and then closed.
            ContentProducer cp = new ContentProducer() {

                public void writeTo(OutputStream outstream) {
                    try {
                        Writer writer = new OutputStreamWriter(outstream, "UTF-8");
                        writer.write(Out);
                        writer.flush();
                        writer.close();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            
            HttpEntity entity = new EntityTemplate(cp);
            httpPost.setEntity(entity);
            try {
                // If execute throws, mResponse stays null and the handler shows the network-error
                // toast.
                mResponse = httpClient.execute(httpPost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void doStop(Handler handler) {
            
        }

        public void doParse(Handler handler) {
            // The message has what 1 and obj set to the response, which may be null;
            // registerHandler reads only obj.
            Message msg = handler.obtainMessage(1, mResponse);
            handler.sendMessage(msg);
        }
        
    }

}
