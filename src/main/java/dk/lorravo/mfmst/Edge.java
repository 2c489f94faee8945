/*
 * Holds one weighted edge as two node indices and a long weight.
 */
package dk.lorravo.mfmst;

class Edge {
	public final int head, tail;
	public final long weight;
	
	public Edge(int head, int tail, long weight) {
		this.head = head;
		this.tail = tail;
		this.weight = weight;
	}
}
