/*
 * Union-find over nodes 0 to numNodes-1, where merge joins two sets and reports whether they were
 * separate.
 */
package dk.lorravo.mfmst;

class UF {
	private final int[] parent;
	
	public UF(int numNodes) {
		parent = new int[numNodes];
		for (int i = 0; i < numNodes; i++)
			parent[i] = i;
	}
	
	private int find(int a) {
		// Path halving: each step links a to its grandparent, which shortens later searches.
		while (parent[a] != a)
			a = parent[a] = parent[parent[a]];
		return a;
	}
	
	/**
	 * Joins the sets of a and b; false if they already were one set.
	 */
	public boolean merge(int a, int b) {
		a = find(a);
		b = find(b);
		if (a == b)
			return false;
		parent[a] = b;
		return true;
	}
}
