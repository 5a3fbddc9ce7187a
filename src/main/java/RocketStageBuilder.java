/*
 * Reads stage parameters from a properties file named after the class, overrides the static
 * defaults with them, then writes a text mesh named after the stage with two groups: a capped
 * cylinder for the tank and an uncapped frustum for the nozzle. Loading must finish first, since
 * every vertex and triangle count comes from the static fields.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class RocketStageBuilder {
    public static final String PARAM_STAGE_NAME = "STAGE_NAME";

    // tank parameters
    public static final String PARAM_TANK_SECTIONS = "TANK_SECTIONS";
    public static final String PARAM_TANK_LENGTH = "TANK_LENGTH";
    public static final String PARAM_TANK_RADIUS = "TANK_RADIUS";

    // nozzle parameters
    public static final String PARAM_NOZZLE_SECTIONS = "NOZZLE_SECTIONS";
    /**
     * The key text begins with PARAM_, so the properties file must spell it that way.
     */
    public static final String PARAM_NOZZLE_LENGTH = "PARAM_NOZZLE_LENGTH";
    public static final String PARAM_NOZZLE_THROAT_RADIUS = "NOZZLE_THROAT_RADIUS";
    public static final String PARAM_NOZZLE_EXIT_RADIUS = "NOZZLE_EXIT_RADIUS";


    /**
     * Also the output file stem, e.g. RocketStageBuilder.msh when no STAGE_NAME is set.
     */
    private static String stageName = RocketStageBuilder.class.getSimpleName();

    // tank parameters
    public static int tankSections = 12;
    public static double tankLength = 3.0d;
    public static double tankRadius = 0.5d;

    // nozzle parameters
    public static int nozzleSections = 12;
    public static double nozzleLength = 1.0d;
    public static double nozzleThroatRadius = 0.25d;
    public static double nozzleExitRadius = 0.5d;

    public static void main(String[] args) {
        System.out.println(RocketStageBuilder.class.getSimpleName() + " started!");
        try {

            // load parameter data
            Properties properties = new Properties();
            // Relative to the working directory; a missing file throws FileNotFoundException,
            // caught below, so no mesh is written.
            try (FileInputStream in = new FileInputStream(RocketStageBuilder.class.getSimpleName() + ".properties")) {
                properties.load(in);
            }
            stageName = properties.getProperty(PARAM_STAGE_NAME, stageName);
            // Each value is parsed in its own try, so a malformed entry keeps only that field's
            // default; a missing key falls back to the default's string, which parses back to the
            // same value.
            try {
                tankSections = Integer.parseInt(properties.getProperty(PARAM_TANK_SECTIONS, Integer.toString(tankSections)));
            } catch (Throwable th) {

            }
            try {
                tankLength = Double.parseDouble(properties.getProperty(PARAM_TANK_LENGTH, Double.toString(tankLength)));
            } catch (Throwable th) {

            }
            try {
                tankRadius = Double.parseDouble(properties.getProperty(PARAM_TANK_RADIUS, Double.toString(tankRadius)));
            } catch (Throwable th) {

            }
            try {
                nozzleSections = Integer.parseInt(properties.getProperty(PARAM_NOZZLE_SECTIONS, Integer.toString(nozzleSections)));
            } catch (Throwable th) {

            }
            try {
                nozzleLength = Double.parseDouble(properties.getProperty(PARAM_NOZZLE_LENGTH, Double.toString(nozzleLength)));
            } catch (Throwable th) {

            }
            try {
                nozzleThroatRadius = Double.parseDouble(properties.getProperty(PARAM_NOZZLE_THROAT_RADIUS, Double.toString(nozzleThroatRadius)));
            } catch (Throwable th) {

            }
            try {
                nozzleExitRadius = Double.parseDouble(properties.getProperty(PARAM_NOZZLE_EXIT_RADIUS, Double.toString(nozzleExitRadius)));
            } catch (Throwable th) {

            }

            PrintWriter writer = new PrintWriter(stageName + ".msh", "UTF-8");
            writer.println("MSHX1");
            writer.println("GROUPS 2");
            // For n tank sections: 2n+2 vertices and 4n triangles, e.g. n = 12 gives 26 and 48.
            writer.println("GEOM " + (2 * tankSections + 2) + " " + 4 * tankSections);

            writer.println("0 0 0");      // top center
            for (int i = 1; i <= tankSections; i++) {
                // Angle i*2π/n, so i = n lands on the same point as angle 0; vertex 2i-1 lies at z
                // = 0 and 2i at z = tankLength.
                double x = tankRadius * Math.sin(i * 2 * Math.PI / tankSections);
                double y = tankRadius * Math.cos(i * 2 * Math.PI / tankSections);
                double z = 0.0d;
                writer.println(x + " " + y + " " + z);
                z = tankLength;
                writer.println(x + " " + y + " " + z);
            }
            // Index 2n+1, e.g. 25 for n = 12.
            writer.println("0 0 " + tankLength);   // bottom center
            // Fan from centre 0 over the odd rim indices; the next line closes it from 2n-1 back
            // to 1.
            for (int i = 1; i < tankSections; i++) {
                writer.println("0 " + (2 * i - 1) + " " + (2 * i + 1));
            }
            writer.println("0 " + (2 * tankSections - 1) + " 1");
            // This fan lists rim indices in reverse, so its triangles face the other way from the
            // z = 0 cap.
            for (int i = 1; i < tankSections; i++) {
                writer.println((2 * tankSections + 1) + " " + (2 * i + 2) + " " + (2 * i));
            }
            writer.println((2 * tankSections + 1) + " 2 " + (2 * tankSections));
            // Two triangles per side quad; the pair after the loop joins the last section to the
            // first.
            for (int i = 1; i < tankSections; i++) {
                writer.println((2 * i - 1) + " " + (2 * i) + " " + (2 * i + 1));
                writer.println((2 * i + 1) + " " + (2 * i) + " " + (2 * i + 2));
            }
            writer.println((2 * tankSections - 1) + " " + (2 * tankSections) + " 1");
            writer.println("1 " + (2 * tankSections) + " 2");

            // Indices restart at 0: 2n vertices and 4n triangles, no caps.
            writer.println("GEOM " + (2 * nozzleSections) + " " + (4 * nozzleSections));
            // create nozzle exit and throat vertices
            for (int i = 1; i <= nozzleSections; i++) {
                // Even index 2(i-1) is on the exit ring at z = -nozzleLength, the next odd index
                // on the throat ring at z = 0, the tank's z = 0 plane.
                double x = nozzleExitRadius * Math.sin(i * 2 * Math.PI / nozzleSections);
                double y = nozzleExitRadius * Math.cos(i * 2 * Math.PI / nozzleSections);
                double z = -nozzleLength;
                writer.println(x + " " + y + " " + z);
                x = nozzleThroatRadius * Math.sin(i * 2 * Math.PI / nozzleSections);
                y = nozzleThroatRadius * Math.cos(i * 2 * Math.PI / nozzleSections);
                z = 0.0d;
                writer.println(x + " " + y + " " + z);
            }
            // Each triangle is written twice with opposite winding, so the nozzle has faces both
            // inside and out.
            for (int i = 0; i < (nozzleSections - 1); i++) {
                writer.println((2 * i) + " " + (2 * i + 1) + " " + (2 * i + 2));
                writer.println((2 * i) + " " + (2 * i + 2) + " " + (2 * i + 1));
                writer.println((2 * i + 2) + " " + (2 * i + 1) + " " + (2 * i + 3));
                writer.println((2 * i + 2) + " " + (2 * i + 3) + " " + (2 * i + 1));
            }
            // Joins the last exit/throat pair to the first, e.g. 22, 23 to 0, 1 for n = 12.
            writer.println((2 * nozzleSections - 2) + " " + (2 * nozzleSections - 1) + " " + 0);
            writer.println((2 * nozzleSections - 2) + " " + 0 + " " + (2 * nozzleSections - 1));
            writer.println("0 " + (2 * nozzleSections - 1) + " 1");
            writer.println("0 1" + " " + (2 * nozzleSections - 1));

            writer.println("MATERIALS 0");
            writer.println("TEXTURES 0");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println(RocketStageBuilder.class.getSimpleName() + " ended!");
    }
}
