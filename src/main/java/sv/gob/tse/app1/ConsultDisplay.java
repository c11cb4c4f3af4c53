/*
 * Looks up the DUI passed in by Consult and shows the voter record the server returns, and runs a
 * tap-counting sequence on a second button. onCreate encrypts the DUI with MCrypt, hex-encodes it
 * and appends it to ServerAddress. A background thread fetches JSON through JSONParser and hands
 * the result or its exception to the UI thread, which decrypts keyed fields and fills
 * consult_displayer. Taps on btnrky advance contador and, with the day count to a fixed date held
 * in thatDay, choose between toasts, replacement text and starting MapDisplay; rkyClick repeats
 * that sequence only once sieres is set.
 */
package sv.gob.tse.app1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONObject;

public class ConsultDisplay extends GlobalSettings {
	/**
	 * The base URL comes from the ServerAddress system property, or the built-in default when it
	 * is unset; the hex string is appended directly as the query value.
	 */
	public String ServerAddress = System.getProperty("ServerAddress", "http://203.0.113.5/dbtest.php?sessiona=");
	public String geoLoc;
	public String encrypted;
	public String raky;
	/**
	 * The tap counter starts at 0 in onCreate and, once above 6, is used as an index into
	 * tapMessages.
	 */
	public int contador;
	/**
	 * Both calendars are captured when the activity object is built. thatDay later has only its
	 * day, month and year replaced, and today is never refreshed. So diff is a whole number of
	 * days, less the few milliseconds between the two getInstance calls.
	 */
	public Calendar thatDay = Calendar.getInstance();
	public Calendar today = Calendar.getInstance();
	public long days ;
	/**
	 * Set only by the response handling: it becomes true when the queried DUI equals raky and the
	 * decrypted key 8 flag equals X. rkyClick does nothing while it is false.
	 */
	public Boolean sieres = false;
	/**
	 * Holds the DUI as received, forwarded to MapDisplay in the MyDUI extra.
	 */
	public String vdui;
	public String str = "";

    public void rkyClick(View view) {
    	if (sieres) {
    		TextView consult_displayer = findViewById(R.id.consult_displayer);
    		String[] tapMessages = new String[] { "", "", "", "", "", "",
    				"",
    				"Ya Casi ",
    				"Un poquito m\u00e1s ",
    				"Estas a punto ",
    				" Bienvenida Lupe "
    				 };
    		String[] daysLeftMessages = new String[] { "",
    				"Solo un dia :), ya casi, no se te olvide",
    				"Faltan dos d\u00edas que emoci\u00f3n",
    				"Uppps Tres d\u00edas y ya",
    				"Faltan:4 d\u00edas",
    				"Faltan:5 d\u00edas",
    				"Faltan:6 d\u00edas",
    				"Faltan:7 d\u00edas",
    				"Faltan:8 d\u00edas",
    				"Faltan:9 d\u00edas",
    				"Faltan:10 d\u00edas",
    				"Faltan:11 d\u00edas",
    				"Faltan:12 d\u00edas",
    				"Faltan:13 d\u00edas"
    				 };
    		
    		thatDay.set(Calendar.DAY_OF_MONTH,1);
    		
    		thatDay.set(Calendar.MONTH,Calendar.NOVEMBER);
    		thatDay.set(Calendar.YEAR,2014);
    		
    		long diff = thatDay.getTimeInMillis() - today.getTimeInMillis();
    		// Integer division truncates toward zero: 2 days 23 hours gives 2, and anything within
    		// a day either side of the target, such as -5 hours, gives 0.
    		days = diff / (24 * 60 * 60 * 1000);
    		int intdays;
    		intdays = (int) days;
    		// Taps one to seven only advance the counter. The eighth tap, at contador 7, shows
    		// tapMessages[7], and taps nine, ten and eleven show entries 8 to 10.
    		if ( contador > 6 ){
    			Context context = getApplicationContext();
    			CharSequence text = tapMessages[contador];
    			int duration = Toast.LENGTH_SHORT;
    			Toast toast = Toast.makeText(context, text, duration);
    			toast.show();
    		}
    		// On the eleventh tap the day count decides. A count of 0 starts MapDisplay. A
    		// positive count shows a countdown toast, and any non-zero count returns before
    		// contador is incremented, so later taps repeat this check.
    		if ( contador == 10 ){
    			if ( intdays == 0 ) {
    				Intent i = new Intent(getApplicationContext(),MapDisplay.class);
    				i.putExtra("MyDUI",vdui);
    				startActivity(i);
    			} else {
    				if (intdays > 0) {
    					Context context = getApplicationContext();
    					CharSequence text = daysLeftMessages[intdays] + " Debug";
    					int duration = Toast.LENGTH_SHORT;
    					Toast toast = Toast.makeText(context, text, duration);
    					toast.show();
    				}
    				return;
    			}
    		}
    		// Above 8, the display is replaced only when the day count is 0; the counter advances
    		// in both branches.
    		if ( contador  > 8 ) {
    			if (intdays == 0) {
    				consult_displayer.setText(Html.fromHtml("<b>Debug</b>"));
    			}
    			contador++;
    		}else {
    			contador++;
    		}
    	}
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Lifts every StrictMode check on the UI thread; the fetch itself runs on the separate
    	// thread started below.
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);

    	setContentView(R.layout.activity_consult_display);
    	
    	TextView consult_displayer = findViewById(R.id.consult_displayer);
    	Button btnrky  = findViewById(R.id.btnrky);

    	MCrypt mcrypt = new MCrypt();

    	contador = 0;
    	JSONParser jsonParse = new JSONParser();
        // get Data passed back
    	Bundle extras = getIntent().getExtras(); 
    	// Without extras no lookup runs and neither button gets a listener, since both
    	// setOnClickListener calls sit inside this block.
    	if (extras != null) {
    		String consult_strDUI_received = extras.getString("consult_strDUI");
    		str = "";
    		vdui = consult_strDUI_received;
    		 encrypted = "";
    		try {

    			// If encryption throws, encrypted stays empty and the request is still sent with
    			// nothing appended to ServerAddress.
    			encrypted = MCrypt.bytesToHex( mcrypt.encrypt(consult_strDUI_received) );
    			}catch (Exception e){
    				str = str+"Dope encrypted";
    			}


    		str = "ok lindo";
    		// the lookup runs off the UI thread and its answer is shown on it
    		new Thread(new Runnable() {
    		public void run() {
    		JSONObject respuesta = null;
    		Exception fallo = null;
    		try {
    			respuesta = jsonParse.getJSONFromUrl(ServerAddress + encrypted);
    		} catch (Exception e) {
    			fallo = e;
    		}
    		// The result and any exception are copied into final locals so the UI-thread runnable
    		// can read them; views are touched only from that runnable.
    		final JSONObject comodin = respuesta;
    		final Exception error = fallo;
    		runOnUiThread(new Runnable() {
    		public void run() {
    		try{
    		// Rethrowing the fetch failure sends it to the same catch as decrypt and JSON errors.
    		// A null response with no exception also lands there when getString is called on it.
    		if (error != null) {
    			throw error;
    		}
    		// value 1 means the DUI was found
    		String si ="1";
    		String msg = "9"; //value 9 means we got an error 
    		String myFlag ="X";
    		//Flag for final server cvg
    		String flaglog = "X";
    		str=ServerAddress + encrypted;
    		
    		
    		// Key 6 holds the encrypted status: 1 shows the record, 9 shows the server message
    		// from key 2, and any other value shows the not-found text. The value is trimmed
    		// before these equals checks.
    		String encontrado = new String(mcrypt.decrypt(comodin.getString("6")));
    		encontrado = encontrado.trim();
    		str = str + "paso 2-";
    		
    		flaglog = new String(mcrypt.decrypt(comodin.getString("8")));
    		flaglog = flaglog.trim();
    		if ( encontrado.equals(msg)) {
    			String mensaje = new String( mcrypt.decrypt(comodin.getString("2")));
        		consult_displayer.setText("\r\n\r\nMensaje de la Aplicaci\u00f3n/Servidor:"+ mensaje);
        	
    		} 
    		
    		
    		

    		str = str + "paso 3-";
    		raky = "0";
    		
    		// Plain concatenation makes raky 01234567-8; only that DUI together with flag X turns
    		// sieres on.
    		raky = raky + "1" + "2" + "3" + "4" + "5" + "6" + "7"+ "-" + "8";
    		str = str + "paso 4-";
    		if ( consult_strDUI_received.equals(raky)){ // compare current value to final value
    			if ( flaglog.equals(myFlag)){ // checks for flag
    				sieres = true;
    			}else {sieres = false;}
    			
    		} else {
    			if ( encontrado.equals(msg)) {
        			String mensaje = new String( mcrypt.decrypt(comodin.getString("2")));
            		consult_displayer.setText("\r\nMensaje de la Aplicaci\u00f3n/Servidor:"+ mensaje);
            	
        		} 
    			
    		}
    		
    		str = str + "paso 5-";
    		// Keys 1 to 5 and 7 are each decrypted and passed through TextUtils.htmlEncode before
    		// Html.fromHtml. Markup inside returned values therefore shows as literal text, while
    		// the labels stay bold.
    		if ( encontrado.equals(si) ){
    		//DISPLAY ALL INFORMATION FOUND!
    		String dui = new String(mcrypt.decrypt(comodin.getString("1")));
    		String nombres = new String(mcrypt.decrypt(comodin.getString("2")));
    		String apellidos = new String(mcrypt.decrypt(comodin.getString("3")));
    		String departamento = new String(mcrypt.decrypt(comodin.getString("4")));
    		String municipio = new String(mcrypt.decrypt(comodin.getString("5")));
    		String centro = new String(mcrypt.decrypt(comodin.getString("7")));
    		consult_displayer.setText(Html.fromHtml("<b>N\u00famero de DUI:</b>" 
    				+ TextUtils.htmlEncode(dui) + "<br>"
    				+ "<b>Nombres:</b>" 
    				+ TextUtils.htmlEncode(nombres) + "<br>"
    				+ "<b>Apellidos:</b>" 
    				+ TextUtils.htmlEncode(apellidos) + "<br>"
    				+ "<b>Departamento:</b>" 
    				+ TextUtils.htmlEncode(departamento) + "<br>"
    				+ "<b>Municipio:</b>" 
    				+ TextUtils.htmlEncode(municipio) + "<br>"
    				+ "<b>Centro de Votaci\u00f3n:</b>" 
    				+ TextUtils.htmlEncode(centro)));
    		
    		} else if (!encontrado.equals(msg)) { 
    			//CATCH NOT FOUND!!!
    			consult_displayer.setText(Html.fromHtml("<b>No se encontro N\u00famero de DUI, favor verifique o cont\u00e1ctenos:\r\nTel\u00e9fono(Desde El Salvador): 2555-0100\r\nTel\u00e9fono(Desde el exterior): (503)2555-0100</b>"));
    		}
    		}catch(Exception e){
    			str = str+"dope"+e.getMessage();
    			e.printStackTrace();
    			// Any failure in fetching, decrypting or reading keys replaces the display with
    			// this fixed error message.
    			consult_displayer.setText("Error de aplicaci\u00f3n, favor verifique o cont\u00e1ctenos:\r\nTel\u00e9fono(Desde El Salvador):2555-0100\r\nTel\u00e9fono(Desde el exterior):(503)2555-0100");
    		}
    		}
    		});
    		}
    		}).start();
    	
    	// Finishing returns to the activity that started this one.
    	Button btn_BackToConsulta = findViewById(R.id.btnbacktoConsulta);
		btn_BackToConsulta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
    	btnrky.setOnClickListener(new View.OnClickListener() {
    		
    		// This lookup runs when the listener object is built, after setContentView, so it
    		// finds the displayed view.
    		TextView consult_displayer = findViewById(R.id.consult_displayer);
    		
			// This counting matches rkyClick, but it has no sieres guard and uses a different
			// countdown suffix. On the tenth and later passes it replaces the display with fixed
			// text plus the day count, whatever the date.
			public void onClick(View v) {
				String[] tapMessages = new String[] { "", "", "", "", "", "",
						"",
						"Ya Casi ",
						"Un poquito m\u00e1s ",
						"Estas a punto ",
						" Bienvenida Lupe "
						 };
				String[] daysLeftMessages = new String[] { "",
						"Solo un dia :), ya casi, no se te olvide",
						"Faltan dos d\u00edas que emoci\u00f3n",
						"Uppps Tres d\u00edas y ya",
						"Faltan:4 d\u00edas",
						"Faltan:5 d\u00edas",
						"Faltan:6 d\u00edas",
						"Faltan:7 d\u00edas",
						"Faltan:8 d\u00edas",
						"Faltan:9 d\u00edas",
						"Faltan:10 d\u00edas",
						"Faltan:11 d\u00edas",
						"Faltan:12 d\u00edas",
						"Faltan:13 d\u00edas"
						 };
				
				
				thatDay.set(Calendar.DAY_OF_MONTH,1);
				
				thatDay.set(Calendar.MONTH,Calendar.NOVEMBER);
				thatDay.set(Calendar.YEAR,2014);
				
				
				long diff = thatDay.getTimeInMillis() - today.getTimeInMillis();
				days = diff / (24 * 60 * 60 * 1000);
				int intdays;
				intdays = (int) days;
				//salida expuesta para darse cuenta!
				if ( contador > 6 ){
					Context context = getApplicationContext();
					CharSequence text = tapMessages[contador];
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
				if ( contador == 10 ){
					if ( intdays == 0 ) {
				    		Intent i = new Intent(getApplicationContext(),MapDisplay.class);
							// Put VALUES TO PASS WHILE FORWARDING
							i.putExtra("MyDUI",vdui);
							startActivity(i);
							
					} else {
						if (intdays > 0) {
							Context context = getApplicationContext();
							CharSequence text = daysLeftMessages[intdays] + " Vuelve luego";
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(context, text, duration);
							toast.show();
						}
						return;
					}
				}
				if ( contador  > 8 ) {

					consult_displayer.setText("Sorpreeeeesaaaa Feliz Cumplea\u00f1os, \u00a1Que Dios Todopoderoso y la Virgencita te bendigan hoy y siempre, que disfrutes mucho tu d\u00eda, espero que lo pases de maravilla, Te quiero Muchisimo .... :) toca una vez m\u00e1s el bot\u00f3n Tito :)!" + String.valueOf(intdays));

					contador++;
				}else {
					contador++;
				}

			}
		});
    	}
    	
    }

}
