// Stand-in for GeckoLib's GeoBone: a named bone of a GeckoLib model with its rotation (radians).
package software.bernie.geckolib.cache.object;

public class GeoBone {
    private final String name;
    private float rotX, rotY;

    public GeoBone(String name) { this.name = name; }

    public String getName() { return name; }

    public float getRotX() { return rotX; }

    public float getRotY() { return rotY; }

    public void setRotX(float value) { rotX = value; }

    public void setRotY(float value) { rotY = value; }
}
