package aaa.ds;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Offers 0..99 shuffled, with key equal to value. Pops come out smallest first, so this prints 0
 * up to 99.
 */
public final class MinHeapTest {
    private static DynamicMinHeap<Integer> heap = new DynamicMinHeap<>(100);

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
