package com.zr.virtual.photo.gallery.wallpaper;

import com.threed.jpct.SimpleVector;

/**
 * A three dimensional line.
 */
public class GeomLine3D {
    /**
     * The points are held by reference, so changing a vector passed in moves the line.
     */
    public SimpleVector point1, point2;

    /**
     * Constructs a new GeomLine3D instance with points (1, 1, 0) and (0, 0, 0).
     */
    public GeomLine3D() {
        point1 = new SimpleVector(1, 1, 0);
        point2 = new SimpleVector(0, 0, 0);
    }

    /**
     * Constructs a new GeomLine3D instance.
     * @param point1 One end of the line.
     * @param point2 The other end of the line.
     */
    public GeomLine3D(SimpleVector point1, SimpleVector point2) {
        this.point1 = point1;
        this.point2 = point2;
    }

    /**
     * Calculates the distance from the line to the specified point.
     *
     * @param point The point to calculate the distance to.
     * @param projectedPointRatio Returns the position of the projected point along the line,
     *      relative to this line's points.
     * @return The distance to the 3D point, or 0 if the line has zero length.
     */
    public float getPointDistance(SimpleVector point, FloatClass projectedPointRatio) {
        // (x, y, z) is the direction from point1 to point2.
        float x = point2.x - point1.x;
        float y = point2.y - point1.y;
        float z = point2.z - point1.z;
        float length = point2.calcSub(point1).length();
        // On zero length, projectedPointRatio is left unchanged.
        if (length == 0.0f) return 0.0f;

        // t is 0 at point1, 1 at point2, and outside 0..1 beyond the ends, so the distance is to
        // the infinite line, not the segment. For example, with line (0,0,0)-(2,0,0) and point
        // (1,1,0), t = 0.5 and the distance is 1.
        float t =
            ((point.x - point1.x) * x +
             (point.y - point1.y) * y +
             (point.z - point1.z) * z) / (length * length);

        projectedPointRatio.value = t;

        x = point1.x + t * x;
        y = point1.y + t * y;
        z = point1.z + t * z;
        x -= point.x;
        y -= point.y;
        z -= point.z;

        return (float)Math.sqrt(x * x + y * y + z * z);
    }
}
