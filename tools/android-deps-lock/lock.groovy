// Flat "lock" of an Android dependency graph for Maven (see pom.xml next to this file).
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.VersionRangeRequest
import org.eclipse.aether.util.version.GenericVersionScheme

def system = session.container.lookup(RepositorySystem)
def rs = session.repositorySession
def repos = project.remoteProjectRepositories
def scheme = new GenericVersionScheme()
def cmp = { String x, String y -> scheme.parseVersion(x).compareTo(scheme.parseVersion(y)) }
def notes = [] as LinkedHashSet

def parseRoots = { String prop ->
  (project.properties[prop] ?: '').split(',')*.trim().findAll { it }.collect {
    def p = it.split(':'); [ga: "${p[0]}:${p[1]}".toString(), v: p[2], type: p.length > 3 ? p[3] : null]
  }
}

def descCache = [:]
def describe = { String ga, String v ->
  def key = "$ga:$v".toString()
  if (!descCache.containsKey(key)) {
    def (g, a) = ga.split(':')
    def res = system.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null))
    def pom = system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, 'pom', v), repos, null)).artifact.file
    def packaging = new groovy.xml.XmlSlurper().parse(pom).packaging.text() ?: 'jar'
    descCache[key] = [deps: res.dependencies, managed: res.managedDependencies, packaging: packaging]
  }
  descCache[key]
}
def versionOf = { dep ->
  def a = dep.artifact
  def c = scheme.parseVersionConstraint(a.version)
  if (c.range == null) return a.version
  def lo = c.range.lowerBound, hi = c.range.upperBound
  if (lo && hi && lo.inclusive && hi.inclusive && lo.version == hi.version) return lo.version.toString()
  def r = system.resolveVersionRange(rs, new VersionRangeRequest(a, repos, null))
  if (!r.highestVersion) throw new IllegalStateException("no version for range ${a}")
  notes << "range ${a} -> ${r.highestVersion}"
  r.highestVersion.toString()
}

// Gradle-like resolution: compile+runtime, non-optional edges; the highest version requested
// anywhere (including Gradle constraints, which are published as <dependencyManagement>) wins.
// Returns [selected: ga->version, edges: ga->[ga], types: ga->'aar', order: ga list, dependents first].
def resolveGraph = { List roots ->
  def declaredType = [:]
  roots.each { if (it.type) declaredType[it.ga] = it.type }
  Map<String, String> selected = [:]
  roots.each { selected[it.ga] = it.v }
  def edges = null
  for (int iter = 1; ; iter++) {
    Map<String, List<String>> requested = [:].withDefault { [] }
    Map<String, List<String>> constraints = [:].withDefault { [] }
    edges = [:].withDefault { [] as LinkedHashSet }
    roots.each { requested[it.ga] << it.v }
    def seen = [] as Set
    def queue = new ArrayDeque(roots*.ga)
    while (!queue.isEmpty()) {
      def ga = queue.poll()
      if (!seen.add(ga)) continue
      def d = describe(ga, selected[ga])
      d.managed.each { md ->
        def mga = "${md.artifact.groupId}:${md.artifact.artifactId}".toString()
        if (md.artifact.version) { try { constraints[mga] << versionOf(md) } catch (e) { notes << "constraint skipped ${md}: ${e.message}" } }
      }
      d.deps.each { dep ->
        if (dep.optional) return
        if (!(dep.scope in ['compile', 'runtime', ''])) return
        def da = dep.artifact
        def dga = "${da.groupId}:${da.artifactId}".toString()
        if (da.classifier) notes << "classifier ignored: ${da}"
        if (dep.exclusions) notes << "exclusions ignored on ${ga} -> ${dga}: ${dep.exclusions*.toString()}"
        if (da.extension == 'aar') declaredType[dga] = 'aar'
        def v = versionOf(dep)
        requested[dga] << v
        edges[ga] << dga
        if (!selected.containsKey(dga)) selected[dga] = v
        queue << dga
      }
    }
    // Versions only go up; drop what the last pass no longer reached.
    boolean changed = false
    requested.each { ga, vs ->
      def top = (vs + constraints[ga]).max { x, y -> cmp(x, y) }
      if (cmp(top, selected[ga]) > 0) { selected[ga] = top; changed = true }
    }
    selected.keySet().retainAll(seen)
    if (!changed) break
    if (iter > 40) throw new IllegalStateException('version selection did not converge')
  }
  // Order: every library before the libraries it depends on (AGP resource priority order).
  def order = [], done = [] as Set
  def visit
  visit = { String ga -> if (done.add(ga)) { edges[ga].each { visit(it) }; order << ga } }
  roots*.ga.reverse().each { visit(it) }
  [selected: selected, edges: edges, types: declaredType, order: order.reverse()]
}

def typeOf = { Map graph, String ga ->
  def packaging = describe(ga, graph.selected[ga]).packaging
  graph.types[ga] == 'aar' || packaging == 'aar' ? 'aar' : (packaging == 'pom' ? 'pom' : 'jar')
}

def mainRoots = parseRoots('android.roots')
def testRoots = parseRoots('android.testRoots')
def main = resolveGraph(mainRoots)
def excludes = (project.properties['android.excludes'] ?: '').split(',')*.trim() as Set
main.order.removeAll { it in excludes }
def rows = main.order.collect { ga -> [ga: ga, v: main.selected[ga], type: typeOf(main, ga), scope: null] }
if (testRoots) {
  // Test libraries: resolved together with the main ones (one consistent graph), but only what
  // the main graph does not have is added, in test scope; main versions are kept.
  def all = resolveGraph(mainRoots + testRoots)
  all.order.findAll { !main.selected.containsKey(it) && !(it in excludes) }.each { ga ->
    rows << [ga: ga, v: all.selected[ga], type: typeOf(all, ga), scope: 'test']
  }
  all.selected.each { ga, v ->
    if (main.selected.containsKey(ga) && main.selected[ga] != v) notes << "test graph wants ${ga}:${v}, main keeps ${main.selected[ga]}"
  }
}
rows.each { r ->   // make sure every file exists (downloads it now)
  def (g, a) = r.ga.split(':')
  if (r.type != 'pom') system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, r.type, r.v), repos, null))
}
notes.each { log.info(it) }

def ind = '    '
def sb = new StringBuilder()
sb << "${ind}<!-- BEGIN android-deps (generated by tools/android-deps-lock; do not edit by hand) -->\n"
rows.each { r ->
  def (g, a) = r.ga.split(':')
  sb << "${ind}<dependency><groupId>${g}</groupId><artifactId>${a}</artifactId><version>${r.v}</version>"
  if (r.type != 'jar') sb << "<type>${r.type}</type>"
  if (r.scope) sb << "<scope>${r.scope}</scope>"
  sb << "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n"
}
sb << "${ind}<!-- END android-deps -->"
def out = new File(project.build.directory, 'android-deps.xml')
out.parentFile.mkdirs(); out.text = sb.toString() + '\n'
log.info("wrote ${out}: ${rows.size()} artifacts (${rows.count { it.type == 'aar' }} aar, ${rows.count { it.scope == 'test' }} test)")

def target = new File(project.properties['lock.target'])
if (target.isFile()) {
  def text = target.text
  def m = text =~ /(?s)[ \t]*<!-- BEGIN android-deps.*?<!-- END android-deps -->/
  if (m.find()) {
    target.text = text.substring(0, m.start()) + sb.toString() + text.substring(m.end())
    log.info("updated block in ${target}")
  } else log.warn("no BEGIN/END android-deps markers in ${target}; block left in ${out}")
}
