/*
 * Declares an empty class with no fields or methods.
 */
package dd.watchmaster.common.watchface.watchdata;

public class EvaluationUtils {
}
