/*
 * Fills a MaxHeap of size 100 with the numbers 0 to 99 in shuffled order, each used as both key
 * and value. It then peeks and pops until the heap is empty, so the numbers print from 99 down to
 * 0.
 */
package aaa.ds;

import java.util.ArrayList;
import java.util.Collections;

public final class HeapTest {
    private static MaxHeap<Integer> heap = new MaxHeap<>(100);

    static {
        ArrayList<Integer> arr = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            arr.add(i);
        }
        Collections.shuffle(arr);
        for (int i = 0; i < 100; i++) {
            heap.offer(arr.get(i), arr.get(i));
        }
    }

    public static void main(String[] args) {
        while(!heap.isEmpty()) {
            System.out.println(heap.peek());
            heap.pop();
        }
    }
}
