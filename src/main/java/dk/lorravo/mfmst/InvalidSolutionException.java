/*
 * Unchecked error for a rejected solution, whose message is String.format applied to a pattern and
 * its arguments.
 */
package dk.lorravo.mfmst;

class InvalidSolutionException extends RuntimeException {
	InvalidSolutionException(String message, Object... args) {
		super(String.format(message, args));
	}
}
