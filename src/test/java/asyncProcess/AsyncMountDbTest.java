/*
 * Runs AsyncMountDb against an in-memory SQLite database seeded with one row per table, then
 * checks both the resulting rows and the JSON report. The test class is its own AsyncResponse, so
 * processFinish stores the report, and mount waits by idling the main looper until report is set
 * or ten seconds pass. rows flattens a table into one string for exact comparison.
 */
package asyncProcess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.elrezo.betsprinter.DemoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncMountDbTest implements AsyncResponse {
	private SQLiteDatabase db;
	private String report;

	@Override
	public void processFinish(String output) {
		report = output;
	}

	@Before
	public void openDb() {
		// create(null) opens an in-memory database, so each test starts from just these two seeded
		// rows.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE equipos (id INTEGER, nombre TEXT, activo INTEGER, cuota NUMERIC)");
		db.execSQL("CREATE TABLE ligas (id INTEGER PRIMARY KEY, nombre TEXT)");
		db.execSQL("INSERT INTO equipos VALUES (9, 'viejo', 1, 2.0)");
		db.execSQL("INSERT INTO ligas VALUES (8, 'vieja')");
	}

	private JSONObject mount(String tables) throws Exception {
		Activity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		AsyncMountDb task = new AsyncMountDb();
		task.initialice(this, db, new JSONArray(tables), activity);
		task.execute();
		// Idling the main looper lets work posted to the main thread run; the loop ends once
		// report is set or 10000 ms have passed.
		for (long end = System.currentTimeMillis() + 10000; report == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return new JSONObject(report);
	}

	private String rows(String table) {
		StringBuilder rows = new StringBuilder();
		// In ligas, id is INTEGER PRIMARY KEY and so is the rowid itself, which is why the new
		// 7|Liga sorts before the seeded 8|vieja.
		try (Cursor c = db.rawQuery("SELECT * FROM " + table + " ORDER BY rowid", null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Each column is followed by | except the last, which gets ;, so the row (7,
					// 'Liga') yields "7|Liga;".
					rows.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
				}
			}
		}
		return rows.toString();
	}

	@Test
	public void mountsTablesAndReports() throws Exception {
		JSONObject result = mount("[{'tabla':'Equipos','existen':'1','borrar_actual':'1',"
				+ "'datos_tipos':[{'id':'NUMERIC','nombre':'CHAR','activo':'BOOL','cuota':'DOUBLE'}],"
				+ "'datos':[{'id':'1','nombre':'EspaÃ±a','activo':'1','cuota':'1.5'},"
				+ "{'id':'','nombre':\"O'Neill\",'activo':'','cuota':''}]},"
				+ "{'tabla':'Ligas','existen':'1','borrar_actual':'0',"
				+ "'datos_tipos':[{'id':'NUMERIC','nombre':'CHAR'}],'datos':[{'id':'7','nombre':'Liga'}]}]");
		// The seeded row is gone under borrar_actual 1, "EspaÃ±a" is mended to "España", the
		// apostrophe becomes ´, and empty values are stored as 0.
		assertEquals("1|España|1|1.5;0|O´Neill|0|0;", rows("equipos"));
		// With borrar_actual 0 the seeded ligas row stays beside the new one.
		assertEquals("7|Liga;8|vieja;", rows("ligas"));
		assertEquals("{\"result\":\"ok\",\"async\":\"mountdb\",\"process\":\"\",\"sqlQuerySend\":\"4\","
				+ "\"sqlQueryOk\":\"4\",\"sqlQueryError\":\"0\",\"data\":\"OK\"}", result.toString());
	}

	@Test
	public void malformedEntriesSkippedRefusedRowReportedOthersCommittedEmptiedTableStaysEmpty() throws Exception {
		JSONObject result = mount("[5,{'existen':'1','borrar_actual':'1'},{'tabla':'ligas','borrar_actual':'0'},"
				+ "{'tabla':'ligas','existen':'1','borrar_actual':'0','datos':''},"
				+ "{'tabla':'ligas','existen':'1','borrar_actual':'0','datos':[{'id':'1'}]},"
				+ "{'tabla':'equipos','existen':'0','borrar_actual':'1'},"
				+ "{'tabla':'ligas','existen':'1','borrar_actual':'0','datos_tipos':[{'id':'NUMERIC','nombre':'CHAR'}],"
				+ "'datos':[{'id':'7','nombre':'Liga'},5,{'id':'8','nombre':'repetida'}]}]");
		assertEquals("", rows("equipos"));
		// id 8 is already the primary key of the seeded row, so the 'repetida' row is refused,
		// 7|Liga is still kept, and 8|vieja is unchanged.
		assertEquals("7|Liga;8|vieja;", rows("ligas"));
		// One refused row is enough to make the report's result "error", even though the other
		// statements were committed.
		assertEquals("error", result.getString("result"));
		assertEquals("4", result.getString("sqlQuerySend"));
		assertEquals("2", result.getString("sqlQueryError"));
	}
}
