// Android build steps that Maven has no plugin for, run by gmavenplus in generate-sources.
// Inputs: the resolved project artifacts (AARs come from the pinned android-deps block of pom.xml),
// src/main/AndroidManifest.xml, src/main/res, pom properties android.*.
// Outputs (all under target/):
//   android/aar/<group>/<artifact>/  each AAR unpacked (res/, AndroidManifest.xml, R.txt, data-binding/...)
//   android/res/                     app res with data binding <layout> wrappers stripped and views tagged
//   android/AndroidManifest.xml      app manifest + <uses-sdk> (given to aapt and to Robolectric)
//   android/resources.ap_            aapt package -F output (Robolectric binary resources)
//   generated-sources/r/             R.java for the app package (aapt -J) and for each library package
//                                    (the library's R.txt symbols with the app table's values)
//   generated-sources/databinding-base/   *Binding base classes (BaseDataBinder) + DataBindingTriggerClass
//   generated-sources/databinding-ap/     *BindingImpl, BR, DataBinderMapperImpl(s) (annotation processor)
//   android/databinding/DataBinderMapperImpl.generated.java   the processor's module mapper, parked
//                                    there when src/main/java/<pkg>/DataBinderMapperImpl.java exists
//   test-classes/com/android/tools/test_config.properties   read by Robolectric
import android.databinding.tool.BaseDataBinder
import android.databinding.tool.DataBindingBuilder
import android.databinding.tool.LayoutXmlProcessor
import android.databinding.tool.store.LayoutInfoInput

import javax.tools.DiagnosticCollector
import javax.tools.ToolProvider
import java.nio.charset.StandardCharsets
import java.util.zip.ZipFile

// -Dandroid.x=... on the command line wins over <properties> in pom.xml
def props = new Properties(); props.putAll(project.properties); props.putAll(session.userProperties)
String pkg = props['android.package']
String minSdk = props['android.minSdk'] ?: '21'
String targetSdk = props['android.targetSdk'] ?: '35'
String aapt = props['android.aapt'] ?: 'aapt'
File fwRes = new File(props['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk')
// Optional: drop library resource folders qualified -vNN with NN above this (empty = keep all).
int maxResApi = props['android.maxResourceApi'] ? (props['android.maxResourceApi'] as int) : Integer.MAX_VALUE

File base = project.basedir
File target = new File(project.build.directory)
File work = new File(target, 'android')
File gen = new File(target, 'generated-sources')
File testClassesDir = new File(project.build.testOutputDirectory)
File manifestIn = new File(base, 'src/main/AndroidManifest.xml')
File resIn = new File(base, 'src/main/res')
File assetsIn = new File(base, 'src/main/assets')
String pkgPath = pkg.replace('.', '/')

long t0 = System.currentTimeMillis()
def step = { String what -> log.info("[android] ${what} (+${System.currentTimeMillis() - t0} ms)") }
def fresh = { File d -> d.deleteDir(); d.mkdirs(); d }
def fail = { String msg -> throw new org.apache.maven.plugin.MojoExecutionException(msg) }
def javaFiles = { File root -> def l = []; if (root.isDirectory()) root.eachFileRecurse(groovy.io.FileType.FILES) { if (it.name.endsWith('.java')) l << it }; l }
def run = { List<String> cmd ->
  def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
  def out = p.inputStream.getText('UTF-8')
  int rc = p.waitFor()
  if (rc != 0) fail("command failed (${rc}): ${cmd.take(3).join(' ')} ...\n${out}")
  out
}
// Unzips `zip` into `dest`; returns the entry names written. Existing files are overwritten.
def unzip = { File zip, File dest, Closure<Boolean> accept = { true } ->
  def names = []
  new ZipFile(zip).withCloseable { zf ->
    zf.entries().each { e ->
      if (e.directory || e.name.contains('..') || !accept(e.name)) return
      def f = new File(dest, e.name)
      f.parentFile.mkdirs()
      zf.getInputStream(e).withCloseable { ins -> f.withOutputStream { it << ins } }
      names << e.name
    }
  }
  names
}

// ---------------------------------------------------------------- 1. AARs
// Maven resolves <type>aar</type> artifacts but never puts them on a class path (unknown type ->
// handler with addedToClasspath=false), and javac/kotlinc cannot read an .aar anyway. Each AAR is
// unpacked and its Artifact object (the one this build resolved once and hands to every later mojo)
// is re-pointed at the unpacked classes.jar with a handler that is added to the class path. So
// ${project.compileClasspathElements} (kapt, kotlinc, javac) and surefire's test class path list
// the AAR classes like any jar dependency, in their declared scope.
def mainScopes = ['compile', 'runtime', 'provided', 'system']
def aars = project.artifacts.findAll { it.type == 'aar' }
def mainLibs = []                       // [artifact, dir, package] in pom order (= resource priority)
def onClasspath = new org.apache.maven.artifact.handler.DefaultArtifactHandler('aar')
onClasspath.extension = 'jar'
onClasspath.language = 'java'
onClasspath.addedToClasspath = true
fresh(new File(work, 'aar'))
aars.each { a ->
  File aarFile = a.file
  File dir = new File(work, "aar/${a.groupId}/${a.artifactId}")
  unzip(aarFile, dir)
  File classesJar = new File(dir, 'classes.jar')
  def libJars = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: []
  File cpEntry = classesJar
  if (libJars) {                        // classes.jar + libs/*.jar merged into one directory
    cpEntry = new File(dir, 'all-classes')
    ([classesJar] + libJars).findAll { it.isFile() }.each { unzip(it, cpEntry) { String n -> n != 'META-INF/MANIFEST.MF' } }
  }
  if (cpEntry.exists()) {
    a.file = cpEntry
    a.artifactHandler = onClasspath
  }
  if (a.scope in mainScopes) {
    def m = new File(dir, 'AndroidManifest.xml')
    String libPkg = m.isFile() ? new groovy.xml.XmlSlurper().parse(m).@package.text() : null
    mainLibs << [artifact: a, dir: dir, pkg: libPkg]
  }
}
step("unpacked ${aars.size()} AARs (${mainLibs.size()} main, ${aars.size() - mainLibs.size()} test-only) onto the class path")

// ---------------------------------------------------------------- 2. manifest
File manifest = new File(work, 'AndroidManifest.xml')
String mtext = manifestIn.getText('UTF-8')
if (!mtext.contains('<uses-sdk')) {
  mtext = mtext.replaceFirst(/(?s)(<manifest\b[^>]*>)/,
      "\$1\n    <uses-sdk android:minSdkVersion=\"${minSdk}\" android:targetSdkVersion=\"${targetSdk}\"/>")
}
manifest.setText(mtext, 'UTF-8')

// ---------------------------------------------------------------- 3. data binding: layouts
File strippedRes = fresh(new File(work, 'res'))
File layoutInfoDir = fresh(new File(work, 'databinding/layout-info'))
File depArtifactsDir = fresh(new File(work, 'databinding/dependency-artifacts'))
File depClassLogDir = fresh(new File(work, 'databinding/dependency-class-logs'))
File classInfoDir = fresh(new File(work, 'databinding/class-info'))
File dbLogDir = fresh(new File(work, 'databinding/log'))
mainLibs.each { lib ->   // what AGP merges from dependency AARs for data binding
  new File(lib.dir, 'data-binding').listFiles()?.each { f -> new File(depArtifactsDir, f.name).bytes = f.bytes }
  new File(lib.dir, 'data-binding-base-class-log').listFiles()?.each { f -> new File(depClassLogDir, f.name).bytes = f.bytes }
}
def lookup = { File f -> f } as LayoutXmlProcessor.OriginalFileLookup
def processor = new LayoutXmlProcessor(pkg, new DataBindingBuilder().createJavaFileWriter(layoutInfoDir), lookup, true)
processor.processResources(new LayoutXmlProcessor.ResourceInput(false, resIn, strippedRes), false, true)
processor.writeLayoutInfoFiles(layoutInfoDir)
step("data binding: ${layoutInfoDir.list().length} layout info files, stripped res in ${strippedRes}")

// ---------------------------------------------------------------- 4. data binding: base classes
File dbBaseOut = fresh(new File(gen, 'databinding-base'))
def args = new LayoutInfoInput.Args([], [], layoutInfoDir, [depClassLogDir], classInfoDir, dbLogDir, pkg,
    false, null, true, false, true)
new BaseDataBinder(new LayoutInfoInput(args), null).generateAll(new DataBindingBuilder().createJavaFileWriter(dbBaseOut))
File trigger = new File(dbBaseOut, "${pkgPath}/DataBindingTriggerClass.java")
trigger.parentFile.mkdirs()
trigger.setText("package ${pkg};\n\n@androidx.databinding.BindingBuildInfo\npublic class DataBindingTriggerClass {}\n", 'UTF-8')
step("data binding: ${javaFiles(dbBaseOut).size()} base class sources")

// ---------------------------------------------------------------- 5. library res for aapt 1
// Copies of the libraries' res/ folders (rewritten below). With -Dandroid.maxResourceApi=29 the
// folders qualified for newer APIs (-v30 and up) are left out; by default all are kept and the
// framework symbols they need come from step 6.
File libResRoot = fresh(new File(work, 'lib-res'))
def resDirs = []
mainLibs.eachWithIndex { lib, i ->
  File src = new File(lib.dir, 'res')
  if (!src.isDirectory()) return
  File dst = new File(libResRoot, String.format('%03d-%s', i, lib.artifact.artifactId))
  src.eachDir { d ->
    def m = d.name =~ /-v(\d+)(?:$|-)/
    if (m.find() && (m.group(1) as int) > maxResApi) return
    File out = new File(dst, d.name); out.mkdirs()
    d.eachFile { f -> if (f.isFile()) new File(out, f.name).bytes = f.bytes }
  }
  resDirs << dst
}
// Resources written for aapt2 that aapt 1 rejects, rewritten in the copies:
//  <macro name="m">v</macro> + @macro/m   -> v inlined, macro removed     (material >= 1.6)
//  <id name="x"/>                          -> <item type="id" name="x"/>   (lifecycle, activity...)
//  <attr format="..." name="android:x"/>   -> <attr name="android:x"/>     (constraintlayout)
//  <dimen name="x">30%</dimen>            -> <item type="dimen" format="fraction">  (material)
//  ="@id/x" outside values/                -> ="@+id/x"                     (material layouts)
def macros = [:]
resDirs.each { root ->
  root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!f.name.endsWith('.xml') || !f.parentFile.name.startsWith('values')) return
    def m = f.getText('UTF-8') =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/
    while (m.find()) macros[m.group(1)] = m.group(2).trim()
  }
}
int rewritten = 0
([strippedRes] + resDirs).each { root ->
  root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!f.name.endsWith('.xml')) return
    String text = f.getText('UTF-8'), orig = text
    if (text.contains('@macro/')) {
      text = text.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, String name ->
        if (!macros.containsKey(name)) fail("undefined macro ${name} in ${f}")
        macros[name]
      }
    }
    if (f.parentFile.name.startsWith('values')) {
      text = text.replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
      text = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
      text = text.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
      text = text.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*([0-9.]+%p?)\s*<\/dimen>/, '<item type="dimen" name="$1" format="fraction">$2</item>')
      text = text.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"')
      text = text.replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/, '<attr name="$1"')
    }
    else if (root != strippedRes) {
      // aapt2 accepts @id/x before (or without) any @+id/x; aapt 1 does not.
      text = text.replaceAll(/="@id\/([A-Za-z0-9_.]+)"/, '="@+id/$1"')
    }
    if (text != orig) { f.setText(text, 'UTF-8'); rewritten++ }
  }
}
log.info("[android] aapt1 compatibility: ${macros.size()} macros inlined, ${rewritten} files rewritten")

// ---------------------------------------------------------------- 6. framework symbols newer than API 29
// Debian's framework-res.apk is Android 10 (API 29). Libraries use newer framework symbols, e.g.
// core >= 1.7 declares <attr name="android:lStar"/> (API 31), material's color-v31 uses
// @android:color/system_neutral1_*. Build a small extra "android" package with exactly those
// names and their real ids (read from android-all's android.R) and give it to aapt as a second -I.
// Known limit: aapt 1 cannot look up the *format* of such an attr, so an XML attribute value
// like android:lStar="12" is dropped with a "Package not found" warning (ids, styleables and
// @android:color/... references are fine).
Set<String> known = run([aapt, 'dump', 'resources', fwRes.path]).readLines()
    .collect { (it =~ /spec resource 0x[0-9a-f]+ (android:[a-z]+\/\S+):/) }.findAll { it.find() }
    .collect { it.group(1) } as Set
def refPattern = ~/(?:@|\?)android:([a-z]+)\/([A-Za-z0-9_.]+)|\?android:([A-Za-z0-9_]+)|\bandroid:([A-Za-z_][A-Za-z0-9_]*)=|name="android:([A-Za-z0-9_]+)"/
Set<String> missing = [] as TreeSet
([strippedRes] + resDirs).each { root ->
  root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!f.name.endsWith('.xml')) return
    def m = f.getText('UTF-8') =~ refPattern
    while (m.find()) {
      String type = m.group(1) ?: 'attr'
      String name = m.group(2) ?: m.group(3) ?: m.group(4) ?: m.group(5)
      if (type == 'id' || type == 'null') continue
      String ref = "android:${type}/${name}".toString()
      if (!known.contains(ref)) missing << ref
    }
  }
}
File fwExtra = null
if (missing) {
  File androidAll = project.artifacts.find { it.artifactId == 'android-all' }?.file
  if (!androidAll) fail('android-all is needed to look up framework ids')
  def cl = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
  File xdir = fresh(new File(work, 'framework-extra'))
  def values = new StringBuilder('<resources>\n')
  missing.each { ref ->
    def (type, name) = ref.substring('android:'.length()).split('/')
    def field = cl.loadClass("android.R\$${type}").getField(name.replace('.', '_'))
    String id = String.format('0x%08x', field.getInt(null))
    switch (type) {
      case 'attr': values << "  <attr name=\"${name}\" format=\"reference|string|integer|float|boolean|color|dimension|fraction\"/>\n"; break
      case 'color': values << "  <color name=\"${name}\">#ff000000</color>\n"; break
      case 'dimen': values << "  <dimen name=\"${name}\">0dp</dimen>\n"; break
      case 'string': values << "  <string name=\"${name}\"></string>\n"; break
      case 'style': values << "  <style name=\"${name}\"/>\n"; break
      default: values << "  <item type=\"${type}\" name=\"${name}\">@null</item>\n"
    }
    values << "  <public type=\"${type}\" name=\"${name}\" id=\"${id}\"/>\n"
  }
  values << '</resources>\n'
  new File(xdir, 'res/values').mkdirs()
  new File(xdir, 'res/values/values.xml').setText(values.toString(), 'UTF-8')
  new File(xdir, 'AndroidManifest.xml').setText('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n', 'UTF-8')
  fwExtra = new File(work, 'framework-extra.apk')
  run([aapt, 'package', '-f', '-x', '-M', new File(xdir, 'AndroidManifest.xml').path, '-S', new File(xdir, 'res').path, '-F', fwExtra.path])
  log.info("[android] ${missing.size()} framework symbols unknown to ${fwRes.name}, given their ids from android-all: ${missing.take(12).join(', ')}${missing.size() > 12 ? ', ...' : ''}")
}
step('framework check')

// ---------------------------------------------------------------- 7. aapt: R.java + resources.ap_
File rOut = fresh(new File(gen, 'r'))
File symbolsDir = fresh(new File(work, 'symbols'))
File apk = new File(work, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
           '-M', manifest.path, '-S', strippedRes.path]
resDirs.each { cmd += ['-S', it.path] }
if (assetsIn.isDirectory()) cmd += ['-A', assetsIn.path]
cmd += ['-I', fwRes.path]
if (fwExtra) cmd += ['-I', fwExtra.path]
cmd += ['-J', rOut.path, '--output-text-symbols', symbolsDir.path, '-F', apk.path]
def aaptLog = run(cmd)
new File(work, 'aapt.log').setText(aaptLog, 'UTF-8')
int dropped = aaptLog.readLines().count { it.startsWith('warning: Package not found for resource') }
if (dropped) log.info("[android] aapt: ${dropped} XML attribute values using post-API-29 framework attrs dropped (see target/android/aapt.log)")
// R for each library package, like AGP: only the symbols listed in the library's own R.txt,
// with the final values of the app's table. (aapt --extra-packages would copy the whole app
// table into every library package: 28 x 39k lines for appcompat + material.)
def appSymbols = [:]                    // "type name" -> "int[]|int" + value
new File(symbolsDir, 'R.txt').eachLine { line ->
  def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
  if (m.find()) appSymbols["${m.group(2)} ${m.group(3)}".toString()] = [m.group(1), m.group(4)]
}
int libR = 0
def unknown = [] as TreeSet
mainLibs.findAll { it.pkg && it.pkg != pkg }.groupBy { it.pkg }.each { libPkg, libs ->
  def byType = new TreeMap<String, TreeMap<String, String>>()      // type -> name -> int | int[]
  libs.each { lib ->
    def rtxt = new File(lib.dir, 'R.txt')
    if (!rtxt.isFile()) return
    rtxt.eachLine { line ->
      def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
      if (m.find()) byType.computeIfAbsent(m.group(2)) { new TreeMap<String, String>() }[m.group(3)] = m.group(1)
    }
  }
  if (byType.isEmpty()) return
  def sb = new StringBuilder("/* Generated by tools/android-build.groovy from the library's R.txt. */\npackage ${libPkg};\n\npublic final class R {\n")
  byType.each { type, names ->
    sb << "  public static final class ${type} {\n"
    names.each { n, decl ->
      def v = appSymbols["${type} ${n}".toString()]
      // Stale names some R.txt files list without any such resource: keep the field, value 0.
      if (v == null) { unknown << "${type}/${n}".toString(); v = [decl, decl == 'int[]' ? '{ }' : '0'] }
      sb << "    public static final ${v[0]} ${n} = ${v[1]};\n"
    }
    sb << "  }\n"
  }
  sb << "}\n"
  File f = new File(rOut, "${libPkg.replace('.', '/')}/R.java")
  f.parentFile.mkdirs()
  f.setText(sb.toString(), 'UTF-8')
  libR++
}
if (unknown) log.warn("[android] ${unknown.size()} library R symbols not in the app table (set to 0): ${unknown.take(40).join(' ')}${unknown.size() > 40 ? ' ...' : ''}")
step("aapt: ${apk.name} ${apk.length()} bytes, R for ${pkg} + ${libR} library packages")

// ---------------------------------------------------------------- 8. data binding annotation processor
// Runs javac -proc:only over R + base classes + trigger only, so the app's checked-in
// <pkg>/DataBinderMapperImpl.java is not among its inputs (the processor would otherwise hit
// "Attempt to recreate a file for type"); the generated duplicate of it is then moved out of the
// source root (target/android/databinding/DataBinderMapperImpl.generated.java, for diffing).
File apOut = fresh(new File(gen, 'databinding-ap'))
File apClasses = fresh(new File(work, 'databinding/ap-classes'))
def apPath = pluginArtifacts.findAll { !(it.groupId in ['org.apache.groovy', 'org.codehaus.gmavenplus']) }*.file
def cp = project.compileClasspathElements
def javac = ToolProvider.getSystemJavaCompiler()
def diags = new DiagnosticCollector()
def fm = javac.getStandardFileManager(diags, null, StandardCharsets.UTF_8)
def apSources = javaFiles(rOut) + javaFiles(dbBaseOut)
def opts = ['-proc:only', '-implicit:none', '-nowarn', '-encoding', 'UTF-8',
            '-processor', 'android.databinding.annotationprocessor.ProcessDataBinding',
            '-processorpath', apPath*.path.join(File.pathSeparator),
            '-classpath', cp.join(File.pathSeparator),
            // Views of the stand-ins in stubs/ that layouts name (compiled later with the app).
            '-sourcepath', new File(base, 'stubs/java').path,
            '-s', apOut.path, '-d', apClasses.path,
            "-Aandroid.databinding.artifactType=APPLICATION",
            "-Aandroid.databinding.modulePackage=${pkg}",
            "-Aandroid.databinding.minApi=${minSdk}",
            "-Aandroid.databinding.enableV2=1",
            "-Aandroid.databinding.incremental=0",
            "-Aandroid.databinding.isTestVariant=0",
            "-Aandroid.databinding.enableForTests=0",
            "-Aandroid.databinding.enableDebugLogs=0",
            "-Aandroid.databinding.printEncodedErrorLogs=0",
            "-Aandroid.databinding.layoutInfoDir=${layoutInfoDir}",
            "-Aandroid.databinding.classLogDir=${classInfoDir}",
            "-Aandroid.databinding.dependencyArtifactsDir=${depArtifactsDir}",
            "-Aandroid.databinding.aarOutDir=${new File(work, 'databinding/aar-out')}"]*.toString()
// The exact javac call, for re-running it by hand: javac @target/android/databinding/ap-args.txt
new File(work, 'databinding/ap-args.txt').setText((opts + apSources*.path).collect { "\"${it}\"" }.join('\n') + '\n', 'UTF-8')
boolean ok = javac.getTask(null, fm, diags, opts, null, fm.getJavaFileObjectsFromFiles(apSources)).call()
diags.diagnostics.findAll { it.kind == javax.tools.Diagnostic.Kind.ERROR }.each { log.error("[databinding-ap] ${it}") }
if (!ok) fail('data binding annotation processor failed')
File checkedIn = new File(base, "src/main/java/${pkgPath}/DataBinderMapperImpl.java")
File generatedMapper = new File(apOut, "${pkgPath}/DataBinderMapperImpl.java")
if (checkedIn.isFile() && generatedMapper.isFile()) {
  // Kept out of the compile, but left for `diff` against the checked-in file.
  File parked = new File(work, 'databinding/DataBinderMapperImpl.generated.java')
  parked.bytes = generatedMapper.bytes
  generatedMapper.delete()
  log.info("[android] using checked-in ${base.toPath().relativize(checkedIn.toPath())}; generated copy moved to ${base.toPath().relativize(parked.toPath())}")
}
step("data binding processor: ${javaFiles(apOut).size()} sources")

[rOut, dbBaseOut, apOut].each { project.addCompileSourceRoot(it.path) }

// ---------------------------------------------------------------- 9. Robolectric test config
File cfg = new File(testClassesDir, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
// Assets merged like AGP does: the app's, then each library's (libphonenumber's metadata, ...).
def assets = fresh(new File(work, 'assets'))
([assetsIn] + mainLibs.collect { new File(it.dir, 'assets') }).findAll { it.isDirectory() }.each { d ->
  d.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    File out = new File(assets, d.toPath().relativize(f.toPath()).toString())
    if (!out.exists()) { out.parentFile.mkdirs(); out.bytes = f.bytes }
  }
}
def p = new Properties()
p['android_merged_manifest'] = manifest.path
p['android_merged_assets'] = assets.path
p['android_resource_apk'] = apk.path
p['android_custom_package'] = pkg
cfg.withWriter('UTF-8') { p.store(it, 'written by tools/android-build.groovy') }
step("done, ${cfg}")
