/*
 * Retrofit converter that reads a response body as lenient JSON through a Gson type adapter. On a
 * syntax error, if the rest of the body reads as empty, it parses a fixed failure JSON object
 * instead, so the caller still gets a typed result. Other exceptions are printed or swallowed, and
 * the result then stays null. The reader and the body are closed before returning.
 */
package com.CytaVio.remote.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class DecodeResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private Gson gson;
    private TypeAdapter<T> adapter;

    /**
     * convert needs both gson and adapter. The no-argument constructor leaves both null.
     */
    DecodeResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.adapter = adapter;
        this.gson=gson;
    }

    DecodeResponseBodyConverter() {
        super();
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        // Lenient mode lets Gson accept input that strict JSON rejects, such as unquoted names or
        // single-quoted strings.
        jsonReader.setLenient(true);  //设置数据解析宽松模式
        T result = null;
        try {
            try {
                result = adapter.read(jsonReader);
            } catch (JsonSyntaxException je) {
                // The fallback applies only when the remaining text is empty. A non-empty
                // remainder leaves result null.
                String content=readIntoString(value.charStream());
                if ("".equals(content)) {
                    StringReader stringReader = new StringReader("{\"Result\": false, \"Msg\": \"unknown error:3\",\"Data\":null}");
                    jsonReader = gson.newJsonReader(stringReader);
                    jsonReader.setLenient(true);
                    result = adapter.read(jsonReader);
                }

            }  catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
        }
        jsonReader.close();
        value.close();
        return result;
    }


    /**
     * 读取流，转换成String
     */
    public String readIntoString(Reader input) throws IOException {
        if (input == null) {
            return null;
        } else {
            String content;
            try {
                StringBuilder sb = new StringBuilder();
                // Reads in chunks of 1000 characters for as long as ready() reports data. A stream
                // that is not yet ready ends the loop, so the text may be partial.
                char[] buf = new char[1000];
                while (true) {
                    if (!input.ready()) {
                        content = sb.toString();
                        break;
                    }
                    int count = input.read(buf);
                    sb.append(buf, 0, count);
                }
            } catch (Exception e) {
                // Any read failure returns a fixed failure JSON string instead of throwing. The
                // finally block still closes the reader.
                return "{ \"Result\":false,\"Msg\":\"unknown error:2\", \"Data\":null}";
            } finally {
                input.close();
            }

            return content;
        }
    }
}
