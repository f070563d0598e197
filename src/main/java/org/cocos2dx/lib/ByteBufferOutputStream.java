package org.cocos2dx.lib;

import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class ByteBufferOutputStream extends OutputStream {
    /**
     * The buffer where data is written.
     */
    private ByteBuffer wrappedBuffer;
    private final boolean autoEnlarge;

    /**
     * Creates a new instance of this class wrapping the given buffer.
     */
    public ByteBufferOutputStream(ByteBuffer wrappedBuffer, boolean autoEnlarge) {
        this.wrappedBuffer = wrappedBuffer;
        this.autoEnlarge = autoEnlarge;
    }

    /**
     * Returns the buffer where data is written.
     *
     * @return a bytes buffer instance.
     */
    public ByteBuffer getWrappedBuffer() {
        return this.wrappedBuffer;
    }


    public void reset(int size) {
        ((Buffer) wrappedBuffer).clear();
        if(wrappedBuffer.capacity()<size) {
            growTo(size);
        }
    }

    /**
     * Doubles capacity, or uses minCapacity when doubling falls short, e.g. 16 with min 40 gives
     * 40. Bytes up to the old position are copied into the new buffer.
     */
    private void growTo(int minCapacity) {
        // Overflow-conscious code
        int oldCapacity = wrappedBuffer.capacity();
        int newCapacity = oldCapacity << 1;
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;
        // A negative value here means the doubling overflowed int; it is capped at
        // Integer.MAX_VALUE unless the request itself was negative.
        if (newCapacity < 0) {
            if (minCapacity < 0) // overflow
                throw new OutOfMemoryError();
            newCapacity = Integer.MAX_VALUE;
        }

        ByteBuffer oldBuf = wrappedBuffer;
        // The new buffer keeps the old one's direct or heap kind, so callers that need a direct
        // buffer still get one.
        if (wrappedBuffer.isDirect()) {
            wrappedBuffer = ByteBuffer.allocateDirect(newCapacity);
        }
        else {
            wrappedBuffer = ByteBuffer.allocate(newCapacity);
        }
        ((Buffer) oldBuf).flip();
        wrappedBuffer.put(oldBuf);
    }

    /**
     * Writes the specified byte to this OutputStream.
     * <p>
     * Enlarges the buffer if necessary and allowed.
     *
     * @param oneByte The byte to be written.
     */
    @Override
    public void write(int oneByte) {
        try {
            wrappedBuffer.put((byte) oneByte);
        }
        catch (BufferOverflowException e) {
            if(autoEnlarge) {
                // A zero-capacity buffer doubles to 0 and grows to 0, so with an empty buffer this
                // retry does not end.
                growTo(wrappedBuffer.capacity() * 2);
                write(oneByte);
            }
            else {
                throw e;
            }
        }
    }

    /**
     * Writes the contents of the specified byte array to this OutputStream.
     * Enlarges the buffer if necessary and allowed.
     *
     * @param buffer The buffer containing the data to be written.
     */
    @Override
    public void write(byte[] buffer) {
        int oldPos = 0;
        try {
            // The position is read first so the growth target covers the bytes already written
            // plus the whole array.
            oldPos = wrappedBuffer.position();
            wrappedBuffer.put(buffer);
        }
        catch (BufferOverflowException e) {
            if(autoEnlarge) {
                // If the put overflows it writes nothing, so the retry writes the full array again
                // after growing.
                growTo(Math.max(wrappedBuffer.capacity()* 2, oldPos + buffer.length));
                write(buffer);
            }
            else {
                throw e;
            }
        }
    }

    /**
     * Writes up to {@code length} bytes contained in {@code buffer} starting at
     * {@code offset} to this OutputStream.
     * Enlarges the buffer if necessary and allowed.
     *
     * @param buffer The buffer containing the data to write.
     * @param offset The index of the first byte of {@code buffer} to write.
     * @param length The number of bytes in {@code buffer} to write to the target.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) {
        int oldPos = 0;
        try {
            oldPos = wrappedBuffer.position();
            wrappedBuffer.put(buffer, offset, length);
        }
        catch (BufferOverflowException e) {
            if(autoEnlarge) {
                // The target is at least oldPos + length, so the retry always fits, e.g. position
                // 10, length 30 and capacity 16 give 40.
                growTo(Math.max(wrappedBuffer.capacity()* 2, oldPos + length));
                write(buffer, offset, length);
            }
            else {
                throw e;
            }
        }
    }

}
