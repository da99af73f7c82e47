/*
 * Collects a new password entered twice and returns it to the caller. The OK handler first checks
 * that the two entries match, then that the length is exactly four characters. Only after both
 * checks pass does it put the value under the "password" extra on the launching intent, set
 * RESULT_OK and finish. Cancel finishes without setting a result, so the caller gets
 * RESULT_CANCELED and no password.
 */
package com.pelberio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelberio.Utils.publicValues;

public class SetPasswordActivity extends Activity{

	private Intent mIntent;
	int id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//get rid fo the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_password);
		EditText passwordText=(EditText)findViewById(R.id.newpassword);
		EditText passwordText1=(EditText)findViewById(R.id.newpassword1);
		Button btnok=(Button)findViewById(R.id.change_password);
		
		mIntent = getIntent();
		mIntent.getExtras(); 
		
	    final String setpassword_diff=this.getResources().getText(R.string.setpassword_diff).toString();
	    final String setpassword_error=this.getResources().getText(R.string.setpassword_error).toString();
	    //先判断两次输入的新密码是否一致
		btnok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password=passwordText.getText().toString();
				String password1=passwordText1.getText().toString();
                // The match is tested before the length: "12" and "123" show the mismatch message,
                // "123" twice shows the length message, and "1234" twice passes.
                if(!password.equals(password1))
                	Toast.makeText(SetPasswordActivity.this, setpassword_diff, Toast.LENGTH_SHORT).show();
                else if(password.length()!=4)
                	Toast.makeText(SetPasswordActivity.this, setpassword_error, Toast.LENGTH_SHORT).show();
                else{
					Bundle bundle = new Bundle();
					bundle.putString("password",password);
					// The result goes back on the intent that started this activity, with the
					// bundle added to its extras.
					mIntent.putExtras(bundle);
					SetPasswordActivity.this.setResult(RESULT_OK, mIntent);
					SetPasswordActivity.this.finish();
                }
				}
		});
		
		Button btncancel=(Button)findViewById(R.id.change_cancel);
		btncancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetPasswordActivity.this.finish();
			}
		});
		
	}



@Override
protected void onResume() {
    // Applies the global islandscape flag on every resume, requesting an orientation only when it
    // differs from the current request.
    if(publicValues.islandscape==1)
    {
	   if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    else{
 	   if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   }
	super.onResume();
	}//end of function
}//end of Class definition
