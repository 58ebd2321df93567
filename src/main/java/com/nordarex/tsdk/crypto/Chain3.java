package com.nordarex.tsdk.crypto;

/**
 * Interface đơn thuần: "có thể iterate". Không khai báo getter/setter.
 */
public interface Chain3 extends Iterable {
}
