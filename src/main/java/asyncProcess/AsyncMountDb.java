/*
 * Loads table data received as JSON into the phone's SQLite database on a background thread while
 * a progress dialog is shown, then reports the outcome to the delegate as a JSON string.
 * initialice must be called before execute, because onPreExecute and doInBackground use the
 * dialog, database, activity and array it stores. doInBackground runs Procesar_Respuesta_Sincro
 * inside one transaction. For each table entry, that method may empty the table and then inserts
 * each record with bound parameters. The query counters and the sincronizando flag are written
 * during that pass and read by onPostExecute to build the report.
 */
package asyncProcess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask para actualizar o instalar la bbdd en el telefono
 *
 */
public class AsyncMountDb extends AsyncTask<String, String,String> {
	 private ProgressDialog progressDialog;
	 
	 	public AsyncResponse delegate=null;
 
	    private Activity activity = null;
	    private SQLiteDatabase db = null;
	    private JSONArray jsonArrayTablas = null;
	    private String internalClassName="CLS ProcesarJson";
	    public String processName="";
	    /**
	     * Chooses AsyncFunctions.charset_iso (true) or charset_utf (false) for CHAR fields.
	     */
	    public Boolean useCharsetISO  = true;
	    
	    /**
	     * Counted per DELETE and per INSERT: Send before the attempt, then Ok or Error after it.
	     */
	    private int sqlQuerySend=0;
	    private int sqlQueryOk=0;
	    private int sqlQueryError=0;
	    /**
	     * Set to "ok" at the start of processing and to "error" by any failed insert; sent as
	     * "result".
	     */
	    private String sincronizando="";
	    
	    public boolean envio_finalizado = false;
	    
	    public void initialice( AsyncResponse asyncResponse,SQLiteDatabase Db,JSONArray jsonTablas,Activity obj) {
	    	 this.db = Db;
	    	 delegate=asyncResponse;
	    	 activity = obj;
	         jsonArrayTablas = jsonTablas;
	         
	    	// Built here rather than in onPreExecute, so the dialog exists before execute shows
	    	// it.
	    	progressDialog  = new ProgressDialog(activity);
	    	progressDialog.setMessage("Montando base de datos");
	    	 progressDialog.setIndeterminate(false);
	         progressDialog.setMax(100);
	         progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	         progressDialog.setCancelable(true);
	      // Al cancelar solo se cierra el dialogo
	         progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
	        	 @Override
				public void onCancel(DialogInterface dialog) {  
                 dialog.cancel();  
	        	 }  
             }); 
	    }
	    
	    
	    @Override
	 	protected void  onPreExecute() {
	 	    super.onPreExecute();
	 	   Log.e(internalClassName,"Salida de onPreExecute"+activity.toString());
	 	    progressDialog.show();
	 	   
	 	}
	     
	 	@Override
	     protected void onProgressUpdate(String... Progreso) {
	         try {
	        	 Log.e(internalClassName,"Salida de onProgressUpdate"+Progreso[0]);
	             // Progreso[0] must be an integer string; if parsing fails, the message update
	             // below is skipped too.
	             progressDialog.setProgress(Integer.parseInt(Progreso[0]));
	             progressDialog.setMessage(Progreso[1]);
	         } catch(NumberFormatException e) {
	             e.printStackTrace();
	         }
	     }
	 	
		@Override
		protected String doInBackground(String... params) {
			 publishProgress("10","Iniciando");
			 
		     // Deletes and inserts commit together. If Procesar_Respuesta_Sincro throws,
		     // setTransactionSuccessful is skipped and endTransaction rolls everything back.
		     // SQLExceptions caught inside do not cause a rollback.
		     db.beginTransaction();
		     try {
		     Procesar_Respuesta_Sincro(jsonArrayTablas,activity);
		     db.setTransactionSuccessful();
		     } finally {
		 	db.endTransaction();
		     }
				
			 publishProgress("100","OK");
			
			return "OK";
		}
		
		/**
		 * Metodo para volcar los datos recibidos en las tablas
		 * @param jsonArrayTablas array json con las tablas y sus datos
		 * @param ctx de la aplicación
		 */
		protected void Procesar_Respuesta_Sincro(JSONArray jsonArrayTablas,Context ctx) {
			
			sincronizando= "ok";
			
			Log.i(internalClassName,"Sincronizacion_data_json");
			Log.i(internalClassName,"Paso 1");
			//for Tables
			for(int i = 0; i < jsonArrayTablas.length(); i++) {
				
				
				
				// Progress runs from 50 up to below 100. Multiplication comes before integer
				// division, e.g. with 4 tables and i=2: 50+100/4 = 75.
				int porci  =50+(i*50/jsonArrayTablas.length());
				
				JSONObject vLinea =null;
				try {
					vLinea = jsonArrayTablas.getJSONObject(i);
				} catch (JSONException e) {
					Log.i(internalClassName,"Paso 1:ERROR NO ES ARRAY");
					e.printStackTrace();
					continue;
				}
				String nombre_tabla=null;
				String existen_datos=null;
				// A missing tabla or existen reads as "". Stays true when reading borrar_actual
				// fails. Otherwise only the string "1" keeps it true.
				boolean borrar_actual=true;
				try {
					nombre_tabla = vLinea.optString("tabla");
					existen_datos = vLinea.optString("existen");
					borrar_actual = vLinea.get("borrar_actual").toString().equals("1");
					if(borrar_actual){
						publishProgress(String.valueOf(porci),"Montando datos de:"+nombre_tabla);
					}else{
						publishProgress(String.valueOf(porci),"Añadiendo datos a:"+nombre_tabla);	
					}
					Log.i(internalClassName,"->nombre_tabla="+nombre_tabla+" Borrar datos actuales="+borrar_actual);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(internalClassName,"Paso 2:ERROR NO EXISTE TABLA");
				}
				
				if(borrar_actual){
					// Empties the whole table before new rows are added. A table can be cleared
					// even when no data follows.
					String m_Sql = "DELETE FROM  " + quoteIdentifier(nombre_tabla.toLowerCase()) +" ";
					try{
						sqlQuerySend+=1;
						db.execSQL(m_Sql);
						sqlQueryOk+=1;
					}catch(SQLException ex){
						sqlQueryError+=1;
						Log.e(internalClassName,"Error al realizar el borrado");
						ex.printStackTrace();
					}
				}
				
				// Entries without a table name, or whose existen is not "1", stop after the
				// optional delete.
				if(nombre_tabla.equals("") || !existen_datos.equals("1") ){
					continue;
				}
				
				Log.i(internalClassName,"Montando datos de dentro:");
				JSONArray datos_a_programar=null;
				JSONObject tipos_campos=null;
				Log.i(internalClassName,"Procesando datos de:"+nombre_tabla);
				//try programar fields
				try {
					datos_a_programar = vLinea.getJSONArray("datos");
					JSONArray datos_a_programar_tipos = vLinea.getJSONArray("datos_tipos");
					// Column types come only from the first object of datos_tipos, keyed by field
					// name.
					tipos_campos = datos_a_programar_tipos.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				
				// sql_campos is built from record 0 only and reused for every later record. Those
				// records' values are bound by position, so their keys must come in the same
				// order.
				String sql_campos="";
				String sql_datos ="";
				for(int ii = 0; ii < datos_a_programar.length(); ii++) {
					List<Object> valores = new ArrayList<Object>();
					JSONObject registro = null;
					try {
						registro = datos_a_programar.getJSONObject(ii);
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					Iterator<String> iter = registro.keys();
					boolean iniciado = false;
					while(iter.hasNext()) {
						String key = iter.next();
						boolean meter_campo = true;
						// Stays "" when the field's type is none of the four handled, or when the
						// key is missing from the types object (the JSONException is caught).
						String item_dato = "";
						//formatea el dato segun el tipo del campo; los numericos vacios pasan a 0
						try {
		            		if(tipos_campos.getString(key).equals("NUMERIC"))
		            		{
		            			item_dato = registro.getString(key);
								if(item_dato.equals("")){
									item_dato="0";
								}
		            		}
		            		if(tipos_campos.getString(key).equals("CHAR")){
		            			String Dato = registro.getString(key);
		            			String dato_convertido;
                        		
		            			if (useCharsetISO){
		            				dato_convertido =  AsyncFunctions.charset_iso(Dato);
								}else{
									dato_convertido =  AsyncFunctions.charset_utf(Dato);
								}
                        		// Single quotes are swapped for an acute accent.
                        		dato_convertido = dato_convertido.replace("'", "´");
		            			item_dato = dato_convertido;
		            		}
		            		if(tipos_campos.getString(key).equals("BOOL")){
		            			item_dato = registro.getString(key);
		            			if(item_dato.equals("")){
									item_dato="0";
								}
		            		}
		            		if(tipos_campos.getString(key).equals("DOUBLE")){
								item_dato = registro.getString(key);
								if(item_dato.equals("")){
									item_dato="0";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						//para que programe campo solo el primer registro
						if(meter_campo){
							// Column names are appended only while reading the first record.
							if(ii==0){ 
								if (iniciado){
									sql_campos += ", " + quoteIdentifier(key.toLowerCase());
								}
								else {
									sql_campos += quoteIdentifier(key.toLowerCase());
								}
							}
							if (iniciado){ 
								sql_datos += ", ?";									                        	
							}
							else {
								sql_datos += " ?";
								iniciado = true;
							}
							valores.add(item_dato);
						}
					}//while key
						
					// E.g. a first record {"id":"5","nom":"a"} in table T gives INSERT Into "t"
					// ("id", "nom") VALUES ( ?, ?).
					String sql_insertar = "INSERT Into " + quoteIdentifier(nombre_tabla.toLowerCase()) + " (" + sql_campos + ") VALUES (" + sql_datos + ")";
					Log.e(internalClassName, sql_insertar);
					try{
						sqlQuerySend+=1;
						// Each placeholder receives the matching string from valores.
						db.execSQL(sql_insertar, valores.toArray());
						sqlQueryOk+=1;
					}catch(SQLException ex){
						sqlQueryError+=1;
						Log.e(internalClassName,"Error al realizar la insercion");
						ex.printStackTrace();
						// Only a failed insert marks the run as "error"; a failed DELETE only
						// raises sqlQueryError.
						sincronizando= "error";
					}
					
					// Placeholders are rebuilt for each record, but the column list is kept.
					sql_datos = "";
				}				
			}//for tables
		}
		
		/**
		 * Wraps a name in double quotes and doubles any quote inside it, e.g. my"t becomes
		 * "my""t".
		 */
		private static String quoteIdentifier(String name) {
			return "\"" + name.replace("\"", "\"\"") + "\"";
		}
		
		@Override
		protected void onPostExecute(String result){
			Log.i(internalClassName,"onPostExecute"+ result);
			progressDialog.dismiss();
			// Counts are sent as strings. "data" carries doInBackground's return value, which is
			// "OK" whenever it returns normally.
			JSONObject json = new JSONObject();
			try {
				json.put("result", sincronizando);
				json.put("async", "mountdb");
				json.put("process", processName);
				
				json.put("sqlQuerySend", String.valueOf(sqlQuerySend));
				json.put("sqlQueryOk", String.valueOf(sqlQueryOk));
				json.put("sqlQueryError", String.valueOf(sqlQueryError));
				
				json.put("data", result);
				delegate.processFinish(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		}
