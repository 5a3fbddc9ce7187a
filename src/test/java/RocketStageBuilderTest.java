/*
 * Runs the program as a separate Java process in a JUnit temporary folder, with or without a
 * properties file. It then reads the mesh file the program wrote and checks it line by line. mesh
 * checks the header, geom reads one group, and assertEnd checks the trailer, so a test calls them
 * in that order on one shared iterator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RocketStageBuilderTest {
    private static final double EPS = 1e-9;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the program as a user does, in the temporary folder, and returns what it printed. */
    private String run(String properties) throws Exception {
        File dir = folder.getRoot();
        if (properties != null) {
            Files.write(new File(dir, "RocketStageBuilder.properties").toPath(), properties.getBytes(StandardCharsets.UTF_8));
        }
        // The classpath is the location RocketStageBuilder was loaded from, so the child process
        // runs the same compiled classes as the test.
        String classes = new File(RocketStageBuilder.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The temporary folder becomes the child's working directory, which is where the tests
        // expect the properties file to be read and the mesh to be written; stderr is merged into
        // the captured output.
        Process process = new ProcessBuilder(java, "-cp", classes, "RocketStageBuilder")
                .directory(dir).redirectErrorStream(true).start();
        // All output is read before waitFor, so a child that fills its output pipe cannot block
        // the test.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The printed output is the failure message, so a nonzero exit code shows what the program
        // reported.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    private Iterator<String> mesh(String name) throws Exception {
        List<String> lines = Files.readAllLines(new File(folder.getRoot(), name).toPath(), StandardCharsets.UTF_8);
        Iterator<String> it = lines.iterator();
        assertEquals("MSHX1", it.next());
        assertEquals("GROUPS 2", it.next());
        return it;
    }

    /** Reads one GEOM group with the given counts, checks its triangle indices, returns its vertices. */
    private double[][] geom(Iterator<String> it, int vertices, int triangles) {
        assertEquals("GEOM " + vertices + " " + triangles, it.next());
        double[][] v = new double[vertices][3];
        for (int i = 0; i < vertices; i++) {
            String[] xyz = it.next().split(" ");
            assertEquals(3, xyz.length);
            for (int k = 0; k < 3; k++) {
                v[i][k] = Double.parseDouble(xyz[k]);
            }
        }
        for (int t = 0; t < triangles; t++) {
            String[] abc = it.next().split(" ");
            assertEquals(3, abc.length);
            for (String index : abc) {
                int n = Integer.parseInt(index);
                // Triangle indices count from zero within their own group, so each must be below
                // that group's vertex count.
                assertTrue("index " + n + " outside group", n >= 0 && n < vertices);
            }
        }
        return v;
    }

    private static double radius(double[] v) {
        return Math.hypot(v[0], v[1]);
    }

    private static void assertEnd(Iterator<String> it) {
        assertEquals("MATERIALS 0", it.next());
        assertEquals("TEXTURES 0", it.next());
        assertFalse(it.hasNext());
    }

    @Test
    public void writesTheMeshOfTheGivenStage() throws Exception {
        run("STAGE_NAME=Booster\nTANK_SECTIONS=5\nTANK_LENGTH=4.5\nTANK_RADIUS=0.8\n"
                + "NOZZLE_SECTIONS=6\nPARAM_NOZZLE_LENGTH=1.5\nNOZZLE_THROAT_RADIUS=0.3\nNOZZLE_EXIT_RADIUS=0.7\n");
        Iterator<String> it = mesh("Booster.msh");
        double[][] tank = geom(it, 12, 20);
        // With 5 tank sections there are 12 vertices and 20 triangles; vertices 1 to 10 lie at
        // radius 0.8, with odd ones at z 0 and even ones at z 4.5.
        assertEquals(4.5, tank[11][2], EPS);
        for (int i = 1; i <= 10; i++) {
            assertEquals(0.8, radius(tank[i]), EPS);
            assertEquals(i % 2 == 1 ? 0.0 : 4.5, tank[i][2], EPS);
        }
        double[][] nozzle = geom(it, 12, 24);
        for (int i = 0; i < 12; i++) {
            assertEquals(i % 2 == 0 ? 0.7 : 0.3, radius(nozzle[i]), EPS);
            // Even nozzle vertices take the exit radius 0.7 at z -1.5, and odd ones take the
            // throat radius 0.3 at z 0.
            assertEquals(i % 2 == 0 ? -1.5 : 0.0, nozzle[i][2], EPS);
        }
        assertEnd(it);
    }

    @Test
    public void keepsDefaultsForMissingNameAndUnparsableEntries() throws Exception {
        // Because "abc" does not parse, the default tank section count gives 26 vertices and 48
        // triangles. With no STAGE_NAME, the file is named after the program. Vertex 2 at z 2.0
        // shows that TANK_LENGTH still applied.
        run("TANK_SECTIONS=abc\nTANK_LENGTH=2.0\nNOZZLE_SECTIONS=4\n");
        Iterator<String> it = mesh("RocketStageBuilder.msh");
        assertEquals(2.0, geom(it, 26, 48)[2][2], EPS);
        geom(it, 8, 16);
        assertEnd(it);
    }

    @Test
    public void withoutParameterFileEndsAndWritesNoMesh() throws Exception {
        String output = run(null);
        assertTrue(output, output.contains("RocketStageBuilder ended!"));
        // Counts files ending in .msh; none may exist.
        assertEquals(0, folder.getRoot().listFiles((d, name) -> name.endsWith(".msh")).length);
    }
}
