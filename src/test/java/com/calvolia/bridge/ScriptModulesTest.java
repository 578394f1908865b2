/*
 * Runs short scripts through the base class's run method and checks the modules that scripts
 * reach: Trace and Log writing to the Android log, which Robolectric's ShadowLog keeps per tag;
 * DOMParser and its documents; RegExp with JavaScript flags; Fso on application files, including
 * an AES-written document; Library loading a class by name; StyleSheet against the host's shared
 * list; and MessageCenter's deferred callback. Most tests join many script results into one
 * string, so a single assertEquals checks them all in order. The Java side finds the scripts'
 * relative file names through DomUtil.resolvePath.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Log;
import com.calvolia.ScriptTestBase;
import com.script.engine.core.ScriptFunction;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class ScriptModulesTest extends ScriptTestBase {

	@Test
	public void traceWritesTheLogAtItsLevels() throws Exception {
		// Trace.inf is the info-level call; the two entries must come back under tag "trace" in
		// call order, INFO then ERROR.
		run("Trace.inf('hello'); Trace.error('bad');");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("trace");
		assertEquals(2, logs.size());
		assertEquals(Log.INFO, logs.get(0).type);
		assertEquals("hello", logs.get(0).msg);
		assertEquals(Log.ERROR, logs.get(1).type);
		assertEquals("bad", logs.get(1).msg);
	}

	@Test
	public void domParserFindsElementsAttributesAndCdata() throws Exception {
		// Expected parts, in order: the name attribute of id b; the first attribute of note; two
		// item elements; the CDATA text unescaped; the root's name; and the element with id a. The
		// singular getElementByTagName gives the first match.
		assertEquals("second|lang=en|2|<b>raw</b>|root|item", run(
				"var doc = new DOMParser().parseFromString(\"<root><item id='a' name='first'><![CDATA[<b>raw</b>]]></item>"
						+ "<item id='b' name='second'><note lang='en'/></item></root>\");\n"
						+ "var attr = doc.getElementByTagName('note').attributes[0];\n"
						+ "[doc.getElementById('b').getAttribute('name'), attr.name + '=' + attr.value, doc.getElementsByTagName('item').length,"
						+ " doc.getElementByName('first').childNodes[0].data, doc.documentElement.nodeName,"
						+ " doc.getElementById('a').nodeName].join('|')"));
		// loadXML replaces the new document's content with a list root and gives true. The one
		// appended entry is counted as 'new', and its CDATA child keeps '<x/>' as text. Unclosed
		// markup parses to null, which String turns into 'null'.
		assertEquals("true|new|<x/>|null", run(
				"var d = new DOMParser().parseFromString('<r/>').createDocument(); var ok = d.loadXML('<list/>');\n"
						+ "var e = d.createElement('entry'); e.appendChild(d.createCDATASection('<x/>'));\n"
						+ "d.documentElement.appendChild(e);\n"
						+ "[ok, d.getElementsByTagName('entry').length == 1 ? 'new' : 'none', d.getElementByTagName('entry').childNodes[0].data,"
						+ " String(new DOMParser().parseFromString('<broken'))].join('|')"));
	}

	@Test
	public void regExpTestsWithJavaScriptFlags() throws Exception {
		// Trace: 'a.c' matches 'abc' inside 'xabcx' but not 'ABC', since it has no i flag, and it
		// is not global. With m, ^ and $ match at each line, so the middle line 'ABC' passes with
		// i. The source of 'a/b' comes back with the slash escaped.
		assertEquals("true,false,false,true,true,true,true,a.c,a\\/b", run(
				"var plain = new RegExp('a.c'), flagged = new RegExp('^abc$', 'gim');\n"
						+ "[plain.test('xabcx'), plain.test('ABC'), plain.global, flagged.test('x\\nABC\\ny'), flagged.global,"
						+ " flagged.ignoreCase, flagged.multiline, plain.source, new RegExp('a/b').source].join()"));
	}

	@Test
	public void aNativeMembersJavaErrorIsAScriptErrorThatTryCatches() throws Exception {
		// Each catch pushes true only if the Java-side failure reaches the script as a catchable
		// error: the bad pattern's message must start with 'Unclosed group', while processMessage
		// with one argument and writeXMLDocument given a string must each throw an Error.
		assertEquals("true,true,true", run("var r = [];"
				+ " try { new RegExp('(ab'); } catch (e) { r.push(e.message.indexOf('Unclosed group') == 0); }"
				+ " var lib = new Library(); lib.load('com.calvolia.bridge.EchoLibrary');"
				+ " try { lib.processMessage(3); } catch (e) { r.push(e instanceof Error); }"
				+ " try { new Fso().writeXMLDocument('<a/>', 'a.xml'); } catch (e) { r.push(e instanceof Error); } r.join()"));
	}

	@Test
	public void fsoWorksOnTheApplicationFiles() throws Exception {
		// Trace: five steps succeed. two.xml has been moved to three.xml, so a descending name
		// sort lists three.xml before one.xml. The copy still holds element b. The deleted file
		// and the one never written both report false. The folder is deleted last.
		assertEquals("true,true,true,true,true,three.xml+one.xml,b,true,false,false,true,false", run(
				"var fso = new Fso(), r = [];\n"
						+ "var doc = new DOMParser().parseFromString(\"<a><b id='x'>t</b></a>\");\n"
						+ "r.push(fso.createFolder('docs'), fso.folderExists('docs'), fso.writeXMLDocument(doc, 'docs/one.xml'));\n"
						+ "r.push(fso.copyFile('docs/one.xml', 'docs/two.xml'), fso.moveFile('docs/two.xml', 'docs/three.xml'));\n"
						+ "r.push(fso.listfiles('docs', fso.SORTBY_FILENAME_DES).join('+'));\n"
						+ "r.push(fso.openAsXMLDocument('docs/three.xml').getElementById('x').nodeName);\n"
						+ "r.push(fso.deleteFile('docs/one.xml', false), fso.fileExists('docs/one.xml'), fso.fileExists('docs/none.xml'));\n"
						+ "r.push(fso.deleteFolder('docs'), fso.folderExists('docs')); r.join()"));
	}

	@Test
	public void fsoAesDocumentReadsBackButIsEncryptedOnDisk() throws Exception {
		assertEquals("true|t|true", run(
				"var fso = new Fso(), doc = new DOMParser().parseFromString(\"<a><b id='x'>t</b></a>\");\n"
						+ "var ok = fso.writeAESXMLDocument(doc, 'secret.xml');\n"
						+ "[ok, fso.openAESXMLDocument('secret.xml').getElementById('x').childNodes[0].data,"
						+ " fso.openAsXMLDocument('secret.xml') == null].join('|')"));
		// ISO-8859-1 maps every byte to one char, so any bytes decode; no plain '<b' may appear on
		// disk, while openAsXMLDocument on the same file gave null.
		String onDisk = new String(Files.readAllBytes(new File(DomUtil.resolvePath("secret.xml")).toPath()),
				StandardCharsets.ISO_8859_1);
		assertFalse(onDisk.contains("<b"));
	}

	@Test
	public void libraryLoadsAClassAndAnswersItsMessages() throws Exception {
		// load, init, processMessage(3, 'hi') and a load of an unknown class give true, 7, an
		// array joined as '3/HI', and false.
		assertEquals("true,7,3/HI,false", run(
				"var lib = new Library(), other = new Library();\n"
						+ "[lib.load('com.calvolia.bridge.EchoLibrary'), lib.init(), lib.processMessage(3, 'hi').join('/'),"
						+ " other.load('no.such.Library')].join()"));
	}

	@Test
	public void logWritesOnlyWhileTurnedOn() throws Exception {
		// Logging starts off, so only 'b', written between turnon and turnoff, reaches tag "log".
		assertEquals("false,true,false", run(
				"var r = [Log.isturnon()]; Log.write('a'); Log.turnon(); r.push(Log.isturnon()); Log.write('b');"
						+ " Log.turnoff(); Log.write('c'); r.push(Log.isturnon()); r.join()"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("log");
		assertEquals(1, logs.size());
		assertEquals("b", logs.get(0).msg);
	}

	@Test
	public void styleSheetLinksExistingFilesAndClears() throws Exception {
		// The file is created before the script runs, so linkStyle('page.css') finds it;
		// 'none.css' does not exist, gives false and adds nothing.
		File css = new File(DomUtil.resolvePath("page.css"));
		css.getParentFile().mkdirs();
		css.createNewFile();
		assertEquals("false,true", run(
				"var s = new StyleSheet(); [s.linkStyle('none.css'), s.linkStyle('page.css')].join()"));
		assertEquals(1, CallDispatch.host.styleSheets.size());
		// The list lives on CallDispatch.host and not on each StyleSheet, so a fresh StyleSheet's
		// clearStyle empties the list that the first one filled.
		run("new StyleSheet().clearStyle()");
		assertEquals(0, CallDispatch.host.styleSheets.size());
	}

	@Test
	public void messageCenterHandsResultsToItsCallbackLater() throws Exception {
		MessageCenter center = MessageCenter.getInstance();
		center.callback = (ScriptFunction) run("(function (r) { got = r; })");
		center.listener.onCallback("done");
		// The result is posted to the main looper, so got is still unset here; reading it through
		// this avoids a ReferenceError for a name not yet defined.
		assertNull(run("this.got"));
		ShadowLooper.idleMainLooper();
		assertEquals("done", run("got"));
	}
}
