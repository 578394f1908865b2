package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.os.Looper;
import android.util.Log;
import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.bridge.CursorDataSet;
import com.calvolia.app.AppSettings;
import com.calvolia.storage.PathConfig;
import com.script.engine.core.ScriptArray;
import com.script.engine.core.ScriptEngine;
import com.script.engine.core.ScriptFunction;
import com.script.engine.core.ScriptObject;
import com.script.engine.core.ScriptScope;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScriptModulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ScriptObject global;

	@Before
	public void setUp() {
		PathConfig.sysParamDir = folder.getRoot() + "/";
		AppSettings.current.appId = "demo";
		AppContext.context = RuntimeEnvironment.getApplication();
		// the modules as bridge/ModuleRegistry.buildRegistry registers them and its factory makes them
		ScriptScope factory = (id, prototype) -> id == 140000 ? new DOMParser() : id == 120000 ? new RegExpObject()
				: id == 110000 ? new FsoModule() : id == 360000 ? new LibraryModule() : new StyleSheet();
		global = ScriptEngine.createGlobal();
		global.put("DOMParser", new ScriptFunction(factory, 140000, DOMParser.properties, 140000, 0));
		global.put("RegExp", new ScriptFunction(factory, 120000, RegExpObject.properties, 120000, 2));
		global.put("Fso", new ScriptFunction(factory, 110000, FsoModule.functions, 110000, 0).put("SORTBY_FILENAME_DES", 110002.0)
				.put("SORTBY_FILENAME_ASC", 110001.0));
		global.put("StyleSheet", new ScriptFunction(factory, 510000, StyleSheet.properties, 510000, 0));
		global.put("Library", new ScriptFunction(factory, 360000, LibraryModule.functions, 360000, 0));
		global.put("Log", new LogModule().define("write", 370001, 0).define("turnon", 370002, 0).define("turnoff", 370003, 0)
				.define("isturnon", 370004, 0));
	}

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

	@Test
	public void domParserFindsElementsAttributesAndCdata() throws Exception {
		assertEquals("second|lang=en|2|<b>raw</b>|root|item", ScriptEngine.eval(
				"var doc = new DOMParser().parseFromString(\"<root><item id='a' name='first'><![CDATA[<b>raw</b>]]></item>"
						+ "<item id='b' name='second'><note lang='en'/></item></root>\");\n"
						+ "var attr = doc.getElementByTagName('note').attributes[0];\n"
						+ "[doc.getElementById('b').getAttribute('name'), attr.name + '=' + attr.value, doc.getElementsByTagName('item').length,"
						+ " doc.getElementByName('first').childNodes[0].data, doc.documentElement.nodeName,"
						+ " doc.getElementById('a').nodeName].join('|')", global));
		assertEquals("true|new|<x/>|null", ScriptEngine.eval(
				"var d = new DOMParser().parseFromString('<r/>').createDocument(); var ok = d.loadXML('<list/>');\n"
						+ "var e = d.createElement('entry'); e.appendChild(d.createCDATASection('<x/>'));\n"
						+ "d.documentElement.appendChild(e);\n"
						+ "[ok, d.getElementsByTagName('entry').length == 1 ? 'new' : 'none', d.getElementByTagName('entry').childNodes[0].data,"
						+ " String(new DOMParser().parseFromString('<broken'))].join('|')", global));
	}

	@Test
	public void regExpTestsWithJavaScriptFlags() throws Exception {
		assertEquals("true,false,false,true,true,true,true,a.c,a\\/b", ScriptEngine.eval(
				"var plain = new RegExp('a.c'), flagged = new RegExp('^abc$', 'gim');\n"
						+ "[plain.test('xabcx'), plain.test('ABC'), plain.global, flagged.test('x\\nABC\\ny'), flagged.global,"
						+ " flagged.ignoreCase, flagged.multiline, plain.source, new RegExp('a/b').source].join()", global));
	}

	@Test
	public void fsoWorksOnTheApplicationFiles() throws Exception {
		assertEquals("true,true,true,true,true,three.xml+one.xml,b,true,false,false,true,false", ScriptEngine.eval(
				"var fso = new Fso(), r = [];\n"
						+ "var doc = new DOMParser().parseFromString(\"<a><b id='x'>t</b></a>\");\n"
						+ "r.push(fso.createFolder('docs'), fso.folderExists('docs'), fso.writeXMLDocument(doc, 'docs/one.xml'));\n"
						+ "r.push(fso.copyFile('docs/one.xml', 'docs/two.xml'), fso.moveFile('docs/two.xml', 'docs/three.xml'));\n"
						+ "r.push(fso.listfiles('docs', fso.SORTBY_FILENAME_DES).join('+'));\n"
						+ "r.push(fso.openAsXMLDocument('docs/three.xml').getElementById('x').nodeName);\n"
						+ "r.push(fso.deleteFile('docs/one.xml', false), fso.fileExists('docs/one.xml'), fso.fileExists('docs/none.xml'));\n"
						+ "r.push(fso.deleteFolder('docs'), fso.folderExists('docs')); r.join()", global));
	}

	@Test
	public void fsoAesDocumentReadsBackButIsEncryptedOnDisk() throws Exception {
		assertEquals("true|t|true", ScriptEngine.eval(
				"var fso = new Fso(), doc = new DOMParser().parseFromString(\"<a><b id='x'>t</b></a>\");\n"
						+ "var ok = fso.writeAESXMLDocument(doc, 'secret.xml');\n"
						+ "[ok, fso.openAESXMLDocument('secret.xml').getElementById('x').childNodes[0].data,"
						+ " fso.openAsXMLDocument('secret.xml') == null].join('|')", global));
		String onDisk = new String(Files.readAllBytes(new File(folder.getRoot(), "data/apps/demo/secret.xml").toPath()),
				StandardCharsets.ISO_8859_1);
		assertFalse(onDisk.contains("<b"));
	}

	@Test
	public void libraryLoadsAClassAndAnswersItsMessages() throws Exception {
		assertEquals("true,7,3/HI,false", ScriptEngine.eval(
				"var lib = new Library(), other = new Library();\n"
						+ "[lib.load('com.calvolia.bridge.EchoLibrary'), lib.init(), lib.processMessage(3, 'hi').join('/'),"
						+ " other.load('no.such.Library')].join()", global));
	}

	@Test
	public void logWritesOnlyWhileTurnedOn() throws Exception {
		assertEquals("false,true,false", ScriptEngine.eval(
				"var r = [Log.isturnon()]; Log.write('a'); Log.turnon(); r.push(Log.isturnon()); Log.write('b');"
						+ " Log.turnoff(); Log.write('c'); r.push(Log.isturnon()); r.join()", global));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("log");
		assertEquals(1, logs.size());
		assertEquals("b", logs.get(0).msg);
	}

	@Test
	public void styleSheetLinksExistingFilesAndClears() throws Exception {
		new File(folder.getRoot(), "data/apps/demo").mkdirs();
		new File(folder.getRoot(), "data/apps/demo/page.css").createNewFile();
		assertEquals("false,true", ScriptEngine.eval(
				"var s = new StyleSheet(); [s.linkStyle('none.css'), s.linkStyle('page.css')].join()", global));
		assertEquals(1, CallDispatch.host.styleSheets.size());
		ScriptEngine.eval("new StyleSheet().clearStyle()", global);
		assertEquals(0, CallDispatch.host.styleSheets.size());
	}

	@Test
	public void messageCenterHandsResultsToItsCallbackLater() throws Exception {
		MessageCenter center = MessageCenter.getInstance();
		center.callback = (ScriptFunction) ScriptEngine.eval("(function (r) { got = r; })", global);
		center.listener.onCallback("done");
		assertNull(ScriptEngine.eval("this.got", global));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("done", ScriptEngine.eval("got", global));
	}
}
