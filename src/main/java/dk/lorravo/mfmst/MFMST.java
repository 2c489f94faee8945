/*
 * Reads a solution as one long score followed by integers up to the first non-int token, and keeps
 * those integers as a read-only set.
 */
package dk.lorravo.mfmst;

import java.io.Reader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

class MFMST {
	public final long score;
	public final Set<Integer> edgeSet;
	
	public MFMST(Reader source) {
		Scanner s = new Scanner(source);
		score = s.nextLong();
		Set<Integer> edgeSet = new HashSet<Integer>();
		this.edgeSet = Collections.unmodifiableSet(edgeSet);
		// Repeated edge numbers collapse into one entry, so they surface later as a wrong edge
		// count.
		while (s.hasNextInt())
			edgeSet.add(s.nextInt());
		s.close();
	}
}
