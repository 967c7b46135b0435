/*
 * Replaces Fresco's native byte buffers with plain heap arrays. getPooledByteBufferFactory lazily
 * creates one Factory per instance. That Factory either wraps a fresh or cloned array in a Buffer,
 * or fills an OutputStream from an input stream and snapshots it. Buffer guards every read with a
 * closed check and with bounds taken from its logical size, and OutputStream grows its array on
 * demand. Closing a Buffer only drops its array reference; nothing is handed back to a pool.
 */
package com.solrevo.mua.fresco;

import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.memory.PooledByteBufferOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Fresco 0.x keeps encoded images in native memory (NativeMemoryChunk, libmemchunk.so), which a
 * JVM cannot load. This PoolFactory keeps them in byte arrays on the Java heap instead.
 * Use: ImagePipelineConfig.newBuilder(ctx).setPoolFactory(new HeapPoolFactory()).
 */
public class HeapPoolFactory extends PoolFactory {
    private PooledByteBufferFactory factory;

    public HeapPoolFactory() {
        // The superclass gets a default PoolConfig; only the byte buffer factory is replaced here.
        super(PoolConfig.newBuilder().build());
    }

    @Override
    public synchronized PooledByteBufferFactory getPooledByteBufferFactory() {
        if (factory == null) {
            factory = new Factory();
        }
        return factory;
    }

    static final class Buffer implements PooledByteBuffer {
        private byte[] data;
        private final int size;

        Buffer(byte[] data, int size) {
            this.data = data;
            this.size = size;
        }

        private byte[] valid() {
            // data is read once into a local; after close it is null, so every accessor that goes
            // through here throws ClosedException.
            byte[] d = data;
            if (d == null) throw new ClosedException();
            return d;
        }

        @Override public synchronized int size() { valid(); return size; }

        @Override public synchronized byte read(int offset) {
            if (offset < 0 || offset >= size) throw new ArrayIndexOutOfBoundsException(offset);
            return valid()[offset];
        }

        @Override public synchronized void read(int offset, byte[] buffer, int bufferOffset, int length) {
            // Example: with size 10, offset 8 and length 3, the end is 11 > 10, so it throws with
            // index 11. Bounds on the destination array are left to System.arraycopy.
            if (offset < 0 || length < 0 || offset + length > size) {
                throw new ArrayIndexOutOfBoundsException(offset + length);
            }
            System.arraycopy(valid(), offset, buffer, bufferOffset, length);
        }

        @Override public long getNativePtr() {
            // Not synchronized and never touches data, so it throws the same way whether the
            // buffer is open or closed.
            throw new UnsupportedOperationException("heap buffer has no native pointer");
        }

        @Override public synchronized void close() { data = null; }

        @Override public synchronized boolean isClosed() { return data == null; }
    }

    static final class OutputStream extends PooledByteBufferOutputStream {
        private byte[] buf;
        private int count;

        /**
         * The floor of 16 keeps the doubling in ensure from starting at zero.
         */
        OutputStream(int initialCapacity) { buf = new byte[Math.max(16, initialCapacity)]; }

        private void ensure(int extra) {
            // Growth at least doubles. A 16-byte array holding 15 bytes that receives 20 more
            // grows to max(32, 35) = 35.
            if (count + extra > buf.length) buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + extra));
        }

        @Override public void write(int b) { ensure(1); buf[count++] = (byte) b; }

        @Override public void write(byte[] b, int off, int len) {
            ensure(len);
            System.arraycopy(b, off, buf, count, len);
            count += len;
        }

        /**
         * Copies exactly count bytes, so the Buffer's array length equals its size, and later
         * writes to the stream do not reach the returned buffer.
         */
        @Override public PooledByteBuffer toByteBuffer() { return new Buffer(Arrays.copyOf(buf, count), count); }

        @Override public int size() { return count; }
    }

    static final class Factory implements PooledByteBufferFactory {
        @Override public PooledByteBuffer newByteBuffer(int size) { return new Buffer(new byte[size], size); }

        @Override public PooledByteBuffer newByteBuffer(InputStream in) throws IOException {
            return newByteBuffer(in, 16 * 1024);
        }

        @Override public PooledByteBuffer newByteBuffer(byte[] bytes) {
            // Cloned so that later changes to the caller's array do not show up in the buffer.
            return new Buffer(bytes.clone(), bytes.length);
        }

        @Override public PooledByteBuffer newByteBuffer(InputStream in, int initialCapacity) throws IOException {
            OutputStream out = new OutputStream(initialCapacity);
            byte[] chunk = new byte[16 * 1024];
            // Reads to end of stream; the stream is not closed here, so the caller still owns it.
            for (int n; (n = in.read(chunk)) != -1; ) out.write(chunk, 0, n);
            return out.toByteBuffer();
        }

        @Override public PooledByteBufferOutputStream newOutputStream() { return new OutputStream(16 * 1024); }

        @Override public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
            return new OutputStream(initialCapacity);
        }
    }
}
