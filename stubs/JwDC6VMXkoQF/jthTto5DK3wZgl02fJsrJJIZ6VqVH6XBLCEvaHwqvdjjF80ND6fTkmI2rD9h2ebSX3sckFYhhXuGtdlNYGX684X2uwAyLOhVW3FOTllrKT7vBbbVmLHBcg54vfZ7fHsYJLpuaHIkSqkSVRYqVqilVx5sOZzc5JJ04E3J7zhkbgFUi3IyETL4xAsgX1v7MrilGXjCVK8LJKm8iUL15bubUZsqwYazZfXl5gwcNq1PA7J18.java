/*
 * Stand-in for the obfuscated class that HomeActivity calls when it starts: its code is not among
 * these sources, and what it hides is not rebuilt. Its one called method does nothing.
 */
package JwDC6VMXkoQF;

import android.content.Context;

public class jthTto5DK3wZgl02fJsrJJIZ6VqVH6XBLCEvaHwqvdjjF80ND6fTkmI2rD9h2ebSX3sckFYhhXuGtdlNYGX684X2uwAyLOhVW3FOTllrKT7vBbbVmLHBcg54vfZ7fHsYJLpuaHIkSqkSVRYqVqilVx5sOZzc5JJ04E3J7zhkbgFUi3IyETL4xAsgX1v7MrilGXjCVK8LJKm8iUL15bubUZsqwYazZfXl5gwcNq1PA7J18 {
    public static void zqNqDReJcnGw(Context context) {
    }
}
