package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.util.Log;
import com.calvolia.adapter.bridge.CursorDataSet;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptEngine;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScriptModulesTest {

	@Test
	public void traceWritesTheLogAtItsLevels() throws Exception {
		ScriptObject global = ScriptEngine.createGlobal();
		// registered as bridge/ModuleRegistry.buildRegistry registers it
		global.put("Trace", new Trace()
				.define("verbose", 400001, 0)
				.define("debug", 400002, 0)
				.define("inf", 400003, 0)
				.define("warn", 400004, 0)
				.define("error", 400005, 0));
		ScriptEngine.eval("Trace.inf('hello'); Trace.error('bad');", global);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("trace");
		assertEquals(2, logs.size());
		assertEquals(Log.INFO, logs.get(0).type);
		assertEquals("hello", logs.get(0).msg);
		assertEquals(Log.ERROR, logs.get(1).type);
		assertEquals("bad", logs.get(1).msg);
	}

	@Test
	public void dataSetAnswersRowsColsAndValues() throws Exception {
		MatrixCursor cursor = new MatrixCursor(new String[] {"name", "age"});
		cursor.addRow(new Object[] {"alice", 31});
		cursor.addRow(new Object[] {"bob", 42});
		ScriptObject global = ScriptEngine.createGlobal();
		global.put("ds", new CursorDataSet(cursor));
		assertEquals("2,2,bob,alice,42", ScriptEngine.eval(
				"[ds.rows, ds.cols, ds.getValue(1, 0), ds.getValueByCol(0, 'NAME'), ds.getValue(1, 1)].join()", global));
	}

	@Test
	public void newOnANativeConstructorHandsTheArgumentsToItsId() throws Exception {
		ScriptObject prototype = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).define("sum", 700001, -1);
		ScriptObject global = ScriptEngine.createGlobal();
		global.put("Pair", new ScriptFunction((typeId, proto) -> new ScriptObject(proto) {
			double sum;

			@Override
			public void dispatch(int id, ScriptArray stack, int sp, int argc) {
				if (id == 700000) {
					sum = stack.getDouble(sp + 2) + stack.getDouble(sp + 3);
				} else if (id == 700001) {
					stack.set(sp, sum);
				}
			}
		}, 700000, prototype, 700000, 2));
		assertEquals(42.0, ScriptEngine.eval("new Pair(40, 2).sum", global));
	}
}
