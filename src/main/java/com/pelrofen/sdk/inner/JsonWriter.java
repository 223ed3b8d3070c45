package com.pelrofen.sdk.inner;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;

/**
 * Writes JSON as a stream: objects and arrays opened and closed in turn, names, and string or
 * JSON object values, with the commas between them.
 */
public class JsonWriter implements Closeable, Flushable {
    private final Writer mOut;
    /** One entry per open object or array: whether it holds an element yet. */
    private final ArrayDeque<boolean[]> mScopes = new ArrayDeque<boolean[]>();
    private boolean mNamed;

    public JsonWriter(Writer out) {
        mOut = out;
    }

    public JsonWriter beginObject() throws IOException {
        return open('{');
    }

    public JsonWriter endObject() throws IOException {
        return close('}');
    }

    public JsonWriter beginArray() throws IOException {
        return open('[');
    }

    public JsonWriter endArray() throws IOException {
        return close(']');
    }

    public JsonWriter name(String name) throws IOException {
        beforeValue();
        mOut.write(JSONObject.quote(name));
        mOut.write(':');
        mNamed = true;
        return this;
    }

    public JsonWriter value(String value) throws IOException {
        beforeValue();
        mOut.write(value == null ? "null" : JSONObject.quote(value));
        return this;
    }

    public JsonWriter value(JSONObject value) throws IOException {
        beforeValue();
        mOut.write(value == null ? "null" : value.toString());
        return this;
    }

    @Override
    public void flush() throws IOException {
        mOut.flush();
    }

    @Override
    public void close() throws IOException {
        mOut.close();
    }

    private JsonWriter open(char bracket) throws IOException {
        beforeValue();
        mOut.write(bracket);
        mScopes.push(new boolean[1]);
        return this;
    }

    private JsonWriter close(char bracket) throws IOException {
        mScopes.pop();
        mOut.write(bracket);
        return this;
    }

    /** A value right after its name takes no comma; any other element after the first does. */
    private void beforeValue() throws IOException {
        if (mNamed) {
            mNamed = false;
            return;
        }
        boolean[] scope = mScopes.peek();
        if (scope != null) {
            if (scope[0]) {
                mOut.write(',');
            }
            scope[0] = true;
        }
    }
}
