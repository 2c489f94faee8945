/*
 * Loads a graph as a node count, an edge count and one (endpoint, endpoint, weight) triple per
 * edge, then scores a solution's edge set against it. Evaluation rejects a wrong edge count,
 * out-of-range edge numbers and any edge that UF.merge refuses, and returns the larger of two
 * weight sums.
 */
package dk.lorravo.mfmst;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.Scanner;

class UWG {
	public final int numNodes, numEdges;
	private final Edge[] edges;
	
	public UWG(Reader source) throws FileNotFoundException {
		Scanner s = new Scanner(source);
		numNodes = s.nextInt();
		numEdges = s.nextInt();
		edges = new Edge[numEdges]; 
		for (int i = 0; i < numEdges; i++) {
			// Endpoints are 1-based in the text and stored 0-based; Java evaluates arguments left
			// to right, so the first number read becomes the head.
			edges[i] = new Edge(s.nextInt()-1, s.nextInt()-1, s.nextLong());
		}
		s.close();
	}
	
	public long evaluate(MFMST solution) {
		// A spanning tree over n nodes has exactly n-1 edges.
		if (solution.edgeSet.size()+1 != numNodes) {
				throw new InvalidSolutionException("Solution spanning tree has %d edges; expected %d.",
						solution.edgeSet.size(), numNodes-1);
		}
		UF uf = new UF(numNodes);
		long sumA = 0, sumB = 0;
		for (int edge : solution.edgeSet) {
			if (edge < 1 || edge > numEdges)
				throw new InvalidSolutionException("Solution references edge %d, graph has %d edges.", edge, numEdges);
			// Solution edge numbers are 1-based, so edge k is edges[k-1].
			Edge e = edges[edge-1];
			if (!uf.merge(e.head, e.tail)) 
				throw new InvalidSolutionException("Solution spanning tree contains a loop containing edge %d.", edge);
			sumA += e.weight;
			// the second weight of an edge is the weight of the edge at the mirrored index
			sumB += edges[numEdges-edge].weight;
		}
		// With 5 edges, edge 2 adds edges[1] to sumA and edges[3] to sumB; if the totals come to 7
		// and 9, the score is 9.
		return sumA > sumB ? sumA : sumB;
	}
}
