package curve;

import java.util.Arrays;

import androidx.constraintlayout.core.motion.utils.MonotonicCurveFit;

/**
 * Piecewise-linear period curve over position, kept as parallel arrays sorted by time, with a
 * running integral used to drive the phase of a periodic shape.
 */
public class Waveform {

  float[] values = new float[0];
  double[] times = new double[0];
  double[] integrals;
  MonotonicCurveFit shape;
  int shapeType;
  String shapeName;

  double twoPi = Math.PI * 2;

  private boolean normalized = false;

  /**
   * Add pair of time and period values.
   *
   * @param pos    position of the point
   * @param period period value at that position
   */
  public void addPoint(double pos, float period) {
    int newLength = values.length + 1;
    // times stays sorted, so binarySearch gives the insertion point; a duplicate pos gets a second
    // entry at the found index rather than replacing it.
    int index = Arrays.binarySearch(times, pos); // Find insertion index
    if (index < 0) {
      index = -index - 1; // Insertion index for a new array of size + 1
    }

    times = Arrays.copyOf(times, newLength); // Increase array size
    values = Arrays.copyOf(values, newLength); // Increase array size
    // Integrals are reset to zeros on every insert; interpolate reads them, so normalize must run
    // again before sampling.
    integrals = new double[newLength];
    // Shifts the tail of times and values right by one into the slot the copyOf just grew, so both
    // stay in order.
    System.arraycopy(times, index, times, index + 1, newLength - index - 1);
    System.arraycopy(values, index, values, index + 1, newLength - index - 1);
    // Move elements after insertion index
    times[index] = pos; // Insert new pos value
    values[index] = period; // Insert new period value
    normalized = false;
  }

  /**
   * Integrates the period values up to pos.
   * Pos is clamped to the range [0.0, 1.0].
   *
   * @param pos position to integrate to
   * @return the integrated value at pos
   */
  double interpolate(double pos) {
    double ret = 0;

    // Clamps pos to [0.0, 1.0], e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0.
    pos = (pos < 0.0) ? 0.0 : (pos > 1.0) ? 1.0 : pos;
    int index = Arrays.binarySearch(times, pos);
    // An exact hit on any point after the first returns that point's integral; an
    // exact hit on index 0 returns 0.
    if (index > 0) {
      ret = integrals[index];
    } else if (index != 0) {
      // Converts the insertion point back to the index of the first point after pos; pos must lie
      // inside the point range or index - 1 or index goes out of bounds.
      index = -index - 1;
      float v0 = values[index]; // post value
      float v1 = values[index - 1]; // prev value
      double t0 = times[index];
      double t1 = times[index - 1];
      // Slope of the segment; two points with equal times divide by zero here.
      double m = (v0 - v1) / (t0 - t1);
      // Integral of v1 + m*(t - t1) from t1 to pos, added to the integral stored at t1. Example:
      // t1=0, t0=1, v1=1, v0=3, pos=0.5 gives m=2, 0 + 1*0.5 + 2*(0.25)/2 = 0.75.
      ret = integrals[index - 1] + ((v1 - m * t1) * (pos - t1)) + (m * (pos * pos - t1 * t1) / 2);
      // Area under the curve
    }
    return ret;
  }


  /**
   * Samples the wave shape at the given position.
   *
   * @param pos        position in the range [0.0, 1.0]
   * @param loopOffset phase offset added to the integrated position
   * @return the sampled value
   */

  public double sample(double pos, double loopOffset) {
    double ret;
    // x is the integrated phase plus offset; each shape repeats with period 1 in x.
    double x = interpolate(pos) + loopOffset;

    switch (shapeType) {

      case 1: { // square
        // Gives +1 for the first half of each cycle and -1 for the second; x % 1 is negative for
        // negative x, so negative phases fall in the +1 branch.
        ret = Math.signum(0.5 - (x % 1));
      }
      break;

      case 2: { // triangle
        // Shifted by a quarter cycle so x=0 maps to 0 output; e.g. x=0.25 gives 2, output 1.
        x = (x * 4 + 1) % 4;
        ret = 1 - Math.abs(x - 2);
      }
      break;

      case 3: { // saw
        // Shifted by half a cycle so x=0 gives 0 output; output rises from -1 to 1 over each
        // cycle.
        x = (x * 2 + 1) % 2;
        ret = x - 1;
      }
      break;

      case 4: { // reverse saw
        x = (x * 2 + 1) % 2;
        ret = 1 - x;
      }
      break;

      case 5: { // cosine
        // loopOffset is already inside x.
        ret = Math.cos(twoPi * x);
      }
      break;

      case 6: { // soft square
        x = (x * 4) % 4;
        x = 1 - Math.abs(x - 2);
        // Squares the triangle and inverts it, giving a rounded square between 0 and 1.
        ret = 1 - x * x;
      }
      break;

      case 7: { // custom shape
        x = x % 1;
        ret = shape.getPos(x, 0);
      }
      break;

      default: { // sine
        ret = Math.sin(twoPi * x);
      }
      break;
    }

    return ret;
  }

  /**
   * Perform normalization of wave form
   * <p>
   * Normalizes the signal so that the area under the curve remains constant if
   * the waveform period increases or decreases.
   */

  public void normalize() {
    int i;

    double oldA = 0;
    double newA = 0;
    // oldA is the plain sum of the period values, not an area.
    for (i = 0; i < values.length; i++) {
      oldA += values[i];
    }

    for (i = 1; i < values.length; i++) {
      // Trapezoid rule over each segment.
      newA += (times[i] - times[i - 1]) * ((values[i - 1] + values[i]) / 2);
    }

    // If there is one point or all times are equal, newA is 0 and f becomes infinite or NaN.
    double f = oldA / newA; // normalizing ratio
    for (i = 0; i < values.length; i++) {
      values[i] = (float) (values[i] * f);
    }

    // Fails when no point has been added, since integrals is still null or empty.
    integrals[0] = 0;
    for (i = 1; i < values.length; i++) {
      double dt = times[i] - times[i - 1];
      integrals[i] = integrals[i - 1] + dt * ((values[i - 1] + values[i]) / 2);
    }
    normalized = true;
  }

  /**
   * Set the shape used.
   *
   * @param shape Type of shape
   * @param name  Name of custom shape
   */
  public void setShape(int shape, String name ) {
    this.shapeType = shape;
    this.shapeName = name;
    // With a null name the previous custom shape is kept.
    if (shapeName != null) {
      this.shape = MonotonicCurveFit.buildWave(this.shapeName);
    }

  }
  
  @Override
  public String toString() {
    return "pos =" + Arrays.toString(times) + " period=" + Arrays.toString(values);
  }

}
