// Stand-in for the host game's path heap: a binary min-heap of path points ordered by their total cost (fCost).
package flashy;

public class IndexedHeap {
	private Node2[] nodes = new Node2[1];
	private int count;

	public Node2 insert(Node2 node) {
		if (this.count == this.nodes.length) {
			Node2[] grown = new Node2[this.count << 1];
			System.arraycopy(this.nodes, 0, grown, 0, this.count);
			this.nodes = grown;
		}
		this.nodes[this.count] = node;
		node.heapIndex = this.count;
		this.siftUp(this.count++);
		return node;
	}

	public void clear() {
		for (int i = 0; i < this.count; ++i) {
			this.nodes[i].heapIndex = -1;
			this.nodes[i] = null;
		}
		this.count = 0;
	}

	public Node2 pop() {
		Node2 first = this.nodes[0];
		this.nodes[0] = this.nodes[--this.count];
		this.nodes[this.count] = null;
		if (this.count > 0) {
			this.nodes[0].heapIndex = 0;
			this.siftDown(0);
		}
		first.heapIndex = -1;
		return first;
	}

	public void decreaseKey(Node2 node, float cost) {
		float old = node.fCost;
		node.fCost = cost;
		if (cost < old) {
			this.siftUp(node.heapIndex);
		} else {
			this.siftDown(node.heapIndex);
		}
	}

	public boolean isEmpty() {
		return this.count == 0;
	}

	private void siftUp(int index) {
		Node2 node = this.nodes[index];
		while (index > 0) {
			int parentIndex = (index - 1) >> 1;
			Node2 parent = this.nodes[parentIndex];
			if (node.fCost >= parent.fCost) {
				break;
			}
			this.nodes[index] = parent;
			parent.heapIndex = index;
			index = parentIndex;
		}
		this.nodes[index] = node;
		node.heapIndex = index;
	}

	private void siftDown(int index) {
		Node2 node = this.nodes[index];
		while (true) {
			int left = 1 + (index << 1);
			int right = left + 1;
			if (left >= this.count) {
				break;
			}
			int smaller = right < this.count && this.nodes[right].fCost < this.nodes[left].fCost ? right : left;
			if (this.nodes[smaller].fCost >= node.fCost) {
				break;
			}
			this.nodes[index] = this.nodes[smaller];
			this.nodes[index].heapIndex = index;
			index = smaller;
		}
		this.nodes[index] = node;
		node.heapIndex = index;
	}
}
