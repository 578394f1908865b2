// The example application: it reads an XML document, checks a name, keeps files and counts its
// starts in a database, then shows what it found.
var doc = new DOMParser().parseFromString("<app><name>Calvolia</name><version>1.0</version></app>");
var name = doc.getElementByTagName('name').childNodes[0].data;
var valid = new RegExp('^[A-Z][a-z]+$').test(name);
var fso = new Fso();
fso.createFolder('notes');
fso.writeXMLDocument(doc, 'notes/app.xml');
var files = fso.listfiles('notes', fso.SORTBY_FILENAME_ASC).join(',');
var db = new DataBase();
db.open('example.db');
db.exec('CREATE TABLE IF NOT EXISTS starts (at TEXT)');
db.exec("INSERT INTO starts VALUES (datetime('now'))");
var starts = db.query('SELECT COUNT(*) FROM starts').getValue(0, 0);
db.close();
Trace.inf('example started ' + starts + ' time(s)');
alert('name: ' + name + '\nvalid: ' + valid + '\nfiles: ' + files + '\nstarts: ' + starts);
