/*
 * Collects a DUI number, inserting the hyphen between its eight digits and check digit as the user
 * types, and forwards it to ConsultDisplay. A TextWatcher on the entry field appends the hyphen
 * once eight characters are present. The consult button accepts only a ten-character value such as
 * 12345678-9, shows a toast and starts ConsultDisplay with the value in the consult_strDUI extra.
 * The clean button empties the field, and ReturnToMenu closes the activity.
 */
package sv.gob.tse.app1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Consult extends GlobalSettings {
	
	
	private EditText mDuiEntryField;
    
    /**
     * The watcher rewrites the field from inside onTextChanged, and each setText call fires this
     * watcher again with the new text, so every rewrite must leave text that does not cause
     * another one.
     */
    private TextWatcher mDuiEntryWatcher = new TextWatcher() {
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
        	String MyString = s.toString();
        	if (MyString.length() != 8) {
        		String Comodin = "";
        		Boolean guion = false;
        		for (int i = 0; i <= MyString.length()-1; i++ ){
        			if (MyString.substring(i,i+1) != "-") {
        				Comodin+= MyString.substring(i,i+1);
        			} else {
        				guion = true;
        			}
        		}
        		if (guion) {
        			mDuiEntryField.setText(Comodin);
            		mDuiEntryField.setSelection(Comodin.length());
        		}
        		return;
        	}

        	
            // With exactly eight characters and no hyphen, a hyphen is appended and the cursor
            // moved to the end: typing 12345678 becomes 12345678-. The nested call then sees nine
            // characters and takes the first branch. If the eight characters already contain a
            // hyphen, as in 1234-567, nothing is appended.
            if (!MyString.contains("-")) {
            	MyString = MyString + "-";
        		mDuiEntryField.setText(MyString);
        		mDuiEntryField.setSelection(MyString.length());
        	}
                                                           
        }

		public void afterTextChanged(Editable s) {}
    };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult);

		mDuiEntryField = findViewById(R.id.consult_strDUI);
        mDuiEntryField.addTextChangedListener(mDuiEntryWatcher);
		
		// Empties the field the watcher is attached to; the watcher then sees length 0, which is
		// not 8, so no hyphen is added.
		Button b = findViewById(R.id.btnClean);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText consult_strDUI = findViewById(R.id.consult_strDUI);
				consult_strDUI.setText("");
			}
		});
		
		Button cmdConsult = findViewById(R.id.cmdConsult);
		cmdConsult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText consult_strDUI        = findViewById(R.id.consult_strDUI);
				String consult_strDUI_value = consult_strDUI.getText().toString();
				// Only the length is checked here: ten characters, as in 12345678-9, the eight
				// digits, hyphen and check digit.
				if(consult_strDUI_value.length() != 10){
					mDuiEntryField.setError("Ingrese un n\u00famero de DUI Valido: XXXXXXXX-X");
					return;
				}
				
				
				Boolean consult_strDUI_status = true;
				
				if(consult_strDUI_status) {
					//send button message
					Context context = getApplicationContext();
					CharSequence text = "Enviado Consulta";
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					//GO to display page.
					Intent i = new Intent(getApplicationContext(),ConsultDisplay.class);
					// Put VALUES TO PASS WHILE FORWARDING
					i.putExtra("consult_strDUI", consult_strDUI_value);
					// The consult_strDUI key must match the one ConsultDisplay reads from its
					// extras.
					startActivity(i);
				} else {
					mDuiEntryField.setError("Ingrese un n\u00famero de DUI Valido: XXXXXXXX-X");
				}
			}
		});
		
	}
	// ON CLICK RETURN TO MENU.
	public void ReturnToMenu (View view) {
		// finish() closes this activity so the one that started it comes back to the front.
		try {
			finish();
		} catch (Exception e) {
			
		}

	}



}
