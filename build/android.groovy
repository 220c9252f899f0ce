// Run by gmavenplus (goal execute, requiresDependencyResolution=test) at generate-sources.
// Binds: project, log, session.
// 1) every resolved artifact of type aar: unzip once to target/aars/<g>-<a>-<v>/, then point the
//    artifact at its classes.jar and give it a handler that is "added to class path", so that
//    kotlin-maven-plugin, maven-compiler-plugin and surefire all see it (transitive deps included).
// 2) copy app res + every AAR's res to target/aapt-res/NN/, rewritten so that aapt v1 with an
//    API-29 framework-res accepts it (see sanitize rules below)
// 3) run Debian aapt (v1): app manifest + all res dirs (app first = highest precedence) -> resources.ap_ + R.txt
// 4) write R.java for the app package (all symbols) and for every library package (the symbols of its own
//    R.txt, ids from the app table); framework attrs newer than framework-res (android:lStar) are put back
// 5) write com/android/tools/test_config.properties for Robolectric (binary resources from the .ap_)
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Element
import org.w3c.dom.Node

File targetDir = new File(project.build.directory)
File aarRoot = new File(targetDir, 'aars')
File resRoot = new File(targetDir, 'aapt-res')
File genDir = new File(targetDir, 'generated-sources/aapt')
File apk = new File(targetDir, 'resources.ap_')
File manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
File appRes = new File(project.basedir, 'src/main/res')
String aapt = project.properties['aapt.executable']
String frameworkRes = project.properties['android.framework.res']
int frameworkApi = (project.properties['android.framework.api'] ?: '29') as int
boolean sanitize = (session.userProperties['aapt.sanitize'] ?: project.properties['aapt.sanitize'] ?: 'true') != 'false'   // -Daapt.sanitize=false: raw AAR res (to see what aapt v1 rejects)
String appPackage = project.properties['android.package']
final String ANDROID_NS = 'http://schemas.android.com/apk/res/android'

// ---------------------------------------------------------------- 1) AARs
def onClassPath = new DefaultArtifactHandler('aar')
onClassPath.addedToClasspath = true
onClassPath.extension = 'aar'
onClassPath.language = 'java'

def libs = []   // [pkg:, res:, name:] in Maven's resolution order (direct deps first)
project.artifacts.findAll { it.type == 'aar' }.each { a ->
  File aarFile = a.file
  File dest = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
  File stamp = new File(dest, '.unpacked')
  if (!stamp.isFile() || stamp.text != aarFile.path) {
    dest.deleteDir(); dest.mkdirs()
    new ZipFile(aarFile).withCloseable { zf ->
      zf.entries().each { e ->
        if (e.directory) return
        File out = new File(dest, e.name)
        out.parentFile.mkdirs()
        zf.getInputStream(e).withCloseable { is -> out.withOutputStream { os -> os << is } }
      }
    }
    stamp.text = aarFile.path
  }
  File classes = new File(dest, 'classes.jar')
  if (!classes.isFile()) new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
  a.file = classes
  a.artifactHandler = onClassPath
  String pkg = new groovy.xml.XmlSlurper().parse(new File(dest, 'AndroidManifest.xml')).@package.text()
  File res = new File(dest, 'res')
  File rTxt = new File(dest, 'R.txt')
  boolean hasRes = res.isDirectory() && res.listFiles().length > 0
  boolean hasR = rTxt.isFile() && rTxt.length() > 0
  if (hasRes || hasR) libs << [pkg: pkg, res: hasRes ? res : null, name: dest.name]
}

// same class in two class-path entries (e.g. savedstate 1.2.1 beside savedstate-android 1.4.0): warn
def owners = [:]
def dups = new TreeSet<String>()
project.artifacts.findAll { it.artifactHandler.addedToClasspath && it.file?.name?.endsWith('.jar') && it.artifactId != 'android-all' }.each { a ->
  new ZipFile(a.file).withCloseable { zf -> zf.entries().each { e ->
    if (!e.name.endsWith('.class') || e.name.startsWith('META-INF/') || e.name == 'module-info.class') return
    def prev = owners.putIfAbsent(e.name, "${a.groupId}:${a.artifactId}:${a.version}".toString())
    if (prev != null && prev != "${a.groupId}:${a.artifactId}:${a.version}".toString()) dups << "${prev} + ${a.groupId}:${a.artifactId}:${a.version}".toString()
  } }
}
if (dups) log.warn("duplicate classes on the class path (pin the group's versions in dependencyManagement):\n  " + dups.join('\n  '))

// ---------------------------------------------------------------- 2) sanitize resources for aapt v1
// public names of the framework-res aapt links against ("attr/lStar", "color/white", ...)
File fwCache = new File(targetDir, "framework-public-${frameworkApi}.txt")
if (!fwCache.isFile()) {
  def dump = new ProcessBuilder(aapt, 'dump', 'resources', frameworkRes).redirectErrorStream(true).start()
  def names = new TreeSet<String>()
  dump.inputStream.eachLine { line ->
    def m = line =~ /spec resource 0x[0-9a-f]+ android:([a-z-]+\/[^:]+): flags=0x([0-9a-f]+)/
    if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) names << m.group(1)
  }
  dump.waitFor()
  fwCache.parentFile.mkdirs()
  fwCache.text = names.join('\n')
}
Set<String> fwSet = fwCache.readLines() as Set
def fw = [contains: { Object s -> fwSet.contains(s.toString()) }]   // GString keys never match a String in a HashSet
def knownAndroidRef = { String v ->   // false if v references a framework resource aapt does not know
  def bad = false
  (v =~ /[@?]\+?android:(?:([a-z-]+)\/)?([A-Za-z0-9_.]+)/).each { all, type, name ->
    if (!fw.contains("${type ?: 'attr'}/${name}")) bad = true
  }
  !bad
}
def dbf = DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
def parse = { File f -> dbf.newDocumentBuilder().parse(f) }
def write = { doc, File f ->
  f.parentFile.mkdirs()
  TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(f))
}
def elements = { Node n -> (0..<n.childNodes.length).collect { n.childNodes.item(it) }.findAll { it instanceof Element } }
def apiOf = { String dir -> def m = dir =~ /-v(\d+)$/; m.find() ? (m.group(1) as int) : 0 }

def resDirs = [[name: 'app', res: appRes]] + libs.findAll { it.res }
// <macro> (aapt2 only): collect all, substitute @macro/x everywhere
Map<String, String> macros = [:]
resDirs.each { rd ->
  rd.res.eachDir { d ->
    if (!d.name.startsWith('values')) return
    d.eachFileMatch(~/.*\.xml/) { f ->
      if (!f.text.contains('<macro')) return
      elements(parse(f).documentElement).findAll { it.tagName == 'macro' }.each { macros[it.getAttribute('name')] = it.textContent.trim() }
    }
  }
}
def expandMacros = { String s ->
  for (int i = 0; i < 5 && s.contains('@macro/'); i++) s = s.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros.containsKey(n) ? macros[n] : all }
  s
}
def removedStyleableAttrs = [] as Set   // "Styleable:attrName" of framework attrs newer than framework-res
def report = []
def hits = new TreeMap<String, Map<String, Integer>>()
def hit = { String lib, String rule -> def m = hits.computeIfAbsent(lib) { new TreeMap<String, Integer>() }; m[rule] = (m[rule] ?: 0) + 1 }
resRoot.deleteDir()
resDirs.eachWithIndex { rd, idx ->
  File out = new File(resRoot, String.format('%02d-%s', idx, rd.name))
  rd.res.eachDir { d ->
    if (sanitize && apiOf(d.name) > frameworkApi) { report << "skipped ${rd.name}/${d.name}"; hit(rd.name, "skip -v${apiOf(d.name)} dir"); return }
    d.eachFile { f ->
      File o = new File(out, "${d.name}/${f.name}")
      if (!f.name.endsWith('.xml')) { o.parentFile.mkdirs(); o.bytes = f.bytes; return }
      String text = f.getText('UTF-8')
      if (!sanitize || !text.contains('android:') && !text.contains('@macro/') && !text.contains('<id ') && !text.contains('<macro')) {
        o.parentFile.mkdirs(); o.setText(text, 'UTF-8'); return
      }
      def doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(expandMacros(text).getBytes('UTF-8')))
      def root = doc.documentElement
      if (d.name.startsWith('values')) {
        elements(root).each { e ->
          switch (e.tagName) {
            case 'macro': root.removeChild(e); hit(rd.name, '<macro>'); break
            case 'id':   // aapt2 short form
              def item = doc.createElement('item'); item.setAttribute('type', 'id'); item.setAttribute('name', e.getAttribute('name'))
              root.replaceChild(item, e); hit(rd.name, '<id> tag'); break
            case 'dimen':   // aapt2 allows fractions in <dimen>; aapt v1 only in <item type="dimen">
              if (e.textContent.trim().endsWith('%')) {
                def item = doc.createElement('item'); item.setAttribute('type', 'dimen'); item.setAttribute('name', e.getAttribute('name'))
                item.textContent = e.textContent; root.replaceChild(item, e); hit(rd.name, 'fraction <dimen>')
              }
              break
            case 'declare-styleable':
              elements(e).findAll { it.tagName == 'attr' && it.getAttribute('name').startsWith('android:') }.each { at ->
                String n = at.getAttribute('name').substring(8)
                if (!fw.contains("attr/${n}")) { e.removeChild(at); removedStyleableAttrs << "${e.getAttribute('name')}:${n}"; hit(rd.name, "styleable android:${n} (R patched)"); return }
                if (at.hasAttribute('format') || elements(at)) hit(rd.name, 'format on android: attr')
                at.removeAttribute('format'); elements(at).each { at.removeChild(it) }   // no re-definition of android: attrs
              }
              break
            case 'style':
            case 'array': case 'string-array': case 'integer-array': case 'plurals':
              elements(e).each { it2 ->
                String n = it2.getAttribute('name')
                if ((n.startsWith('android:') && !fw.contains("attr/${n.substring(8)}")) || !knownAndroidRef(it2.textContent) ||
                    (e.tagName == 'style' && !knownAndroidRef(e.getAttribute('parent')))) {
                  e.removeChild(it2); report << "dropped ${rd.name}/${d.name} ${e.getAttribute('name')}/${n}"; hit(rd.name, 'item with post-29 android: ref')
                }
              }
              break
            default:
              if (!knownAndroidRef(e.textContent)) { root.removeChild(e); report << "dropped ${rd.name}/${d.name} ${e.tagName}/${e.getAttribute('name')}"; hit(rd.name, 'value with post-29 android: ref') }
          }
        }
      } else {
        def walk
        walk = { Element e ->
          def attrs = e.attributes
          for (int i = attrs.length - 1; i >= 0; i--) {
            def at = attrs.item(i)
            if (at.value.startsWith('@id/')) { at.value = '@+id/' + at.value.substring(4); hit(rd.name, '@id -> @+id') }   // aapt v1: forward refs need @+id
            if ((at.namespaceURI == ANDROID_NS && !fw.contains("attr/${at.localName}")) || !knownAndroidRef(at.value)) {
              report << "dropped ${rd.name}/${d.name}/${f.name} @${at.nodeName}"; hit(rd.name, "xml attr/ref newer than API ${frameworkApi}"); e.removeAttributeNode(at)
            }
          }
          elements(e).each { walk(it) }
        }
        walk(root)
      }
      write(doc, o)
    }
  }
  rd.out = out
}
new File(targetDir, 'aapt-sanitize.txt').text = (hits.collect { k, v -> "${k}: ${v}" } + [''] + report).join('\n') + '\n'

// ---------------------------------------------------------------- 3) aapt
// No --extra-packages: it writes a full R.java (~2.6 MB with javadoc) per library package. Instead aapt writes
// the app's symbol table (R.txt) and step 4 writes one small R.java per package from it.
File symDir = new File(targetDir, 'aapt-symbols')
File rawJ = new File(targetDir, 'aapt-r-raw')
[genDir, symDir, rawJ].each { it.deleteDir(); it.mkdirs() }
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', frameworkRes]
resDirs.each { cmd += ['-S', it.out.path] }
cmd += ['-J', rawJ.path, '--output-text-symbols', symDir.path, '-F', apk.path]
log.info("aapt: ${resDirs.size()} res dirs")
new File(targetDir, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
String out = proc.inputStream.text
int rc = proc.waitFor()
new File(targetDir, 'aapt-output.txt').text = out
if (rc != 0) {
  log.error(out.readLines().take(60).join('\n'))
  throw new IllegalStateException("aapt failed with exit code ${rc}; see target/aapt-output.txt and target/aapt-command.txt")
}

// ---------------------------------------------------------------- 4) R.java for the app and every library package
// symbol table: "type name" -> [decl: 'int'|'int[]', value: '0x7f...' | '{ 0x.., 0x.. }' | '3']
Map<String, Map> table = new LinkedHashMap<>()
new File(symDir, 'R.txt').eachLine { line ->
  def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
  if (m.find()) table["${m.group(2)} ${m.group(3)}".toString()] = [decl: m.group(1), type: m.group(2), name: m.group(3), value: m.group(4).trim()]
}
// framework attrs newer than framework-res were dropped from styleables: put them back with their real ids
if (removedStyleableAttrs) {
  def androidAll = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }
  def rAttr = Class.forName('android.R$attr', false, new URLClassLoader([androidAll.file.toURI().toURL()] as URL[], (ClassLoader) null))
  removedStyleableAttrs.collect { it.toString().split(':') }.groupBy { it[0] }.each { styleable, pairs ->
    def arr = table["styleable ${styleable}".toString()]
    if (!arr) return
    List<Long> ids = arr.value.replaceAll(/[{}]/, '').split(',')*.trim().findAll { it }.collect { Long.decode(it) }
    List<Long> added = pairs.collect { (rAttr.getField(it[1]).getInt(null) as long) & 0xffffffffL }
    List<Long> sorted = (ids + added).sort()
    arr.value = '{ ' + sorted.collect { String.format('0x%08x', it) }.join(', ') + ' }'
    table.values().findAll { it.type == 'styleable' && it.decl == 'int' && it.name.startsWith(styleable + '_') }.each { e ->
      int old = e.value as int
      if (old < ids.size()) e.value = sorted.indexOf(ids[old]).toString()
    }
    pairs.each { pr -> String n = "${styleable}_android_${pr[1]}".toString()
      table["styleable ${n}".toString()] = [decl: 'int', type: 'styleable', name: n, value: sorted.indexOf((rAttr.getField(pr[1]).getInt(null) as long) & 0xffffffffL).toString()] }
  }
}
def writeR = { String pkg, Collection<Map> entries ->
  File f = new File(genDir, pkg.replace('.', '/') + '/R.java')
  f.parentFile.mkdirs()
  f.withWriter('UTF-8') { w ->
    w << "/* generated by build/android.groovy from aapt's R.txt */\npackage ${pkg};\n\npublic final class R {\n  private R() {}\n"
    entries.groupBy { it.type }.each { type, es ->
      w << "  public static final class ${type} {\n    private ${type}() {}\n"
      es.each { e -> w << (e.decl == 'int' ? "    public static final int ${e.name} = ${e.value};\n" : "    public static final int[] ${e.name} = ${e.value};\n") }
      w << "  }\n"
    }
    w << "}\n"
  }
}
writeR(appPackage, table.values())
// the project's other packages whose code says R share the app's table
(project.properties['android.rPackages'] ?: '').split(',')*.trim().findAll { it }.each { writeR(it, table.values()) }
def missing = []
libs.groupBy { it.pkg }.each { pkg, ls ->
  if (pkg == appPackage) return
  if (new File(project.basedir, 'src/main/java/' + pkg.replace('.', '/') + '/R.java').isFile()) return   // the project holds this R itself
  def wanted = new LinkedHashMap<String, String>()   // "type name" -> decl
  ls.each { l -> File rt = new File(aarRoot, "${l.name}/R.txt"); if (rt.isFile()) rt.eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
    if (m.find()) wanted["${m.group(2)} ${m.group(3)}".toString()] = m.group(1)
  } }
  if (!wanted) return
  // a symbol the library was built with but the merged table lacks (dropped -v30+ resource, older/newer sibling
  // library): keep the field so bytecode links; id 0 fails only if that resource is really used
  writeR(pkg, wanted.collect { k, decl ->
    def e = table[k]
    if (e) return e
    missing << "${pkg}: ${k}"
    def (t, n) = k.split(' ')
    [decl: decl, type: t, name: n, value: decl == 'int[]' ? '{ }' : '0']
  })
}
if (missing) { new File(targetDir, 'aapt-missing-symbols.txt').text = missing.join('\n') + '\n'; log.warn("${missing.size()} library R symbols not in the app table; see target/aapt-missing-symbols.txt") }
project.addCompileSourceRoot(genDir.path)

// ---------------------------------------------------------------- 5) Robolectric: binary resources from the .ap_
File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def p = new Properties()
p['android_resource_apk'] = apk.absolutePath
p['android_merged_manifest'] = manifest.absolutePath
p['android_custom_package'] = appPackage
cfg.withWriter('UTF-8') { w -> p.store(w, 'written by build/android.groovy') }
