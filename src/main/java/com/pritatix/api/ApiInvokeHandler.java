package com.pritatix.api;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pritatix.ChannelApplication;
import com.pritatix.api.annotation.ApiInfo;
import com.pritatix.api.annotation.ApiParams;
import com.pritatix.api.annotation.Params;
import com.pritatix.api.annotation.PostEntity;
import com.talderex.api.ApiError;
import com.talderex.artery.utils.NetworkUtils;
import com.talderex.model.Session;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 把 ChannelAPI 的调用按照其注解转换成 HTTP 请求:
 * ApiInfo 给出 host + url (url 中的 %s 按 ApiParams 的序号填入), Params 作为 GET 的 query 或 POST 的表单,
 * PostEntity 作为 multipart 的 part, defaultArgs 是附加的 name/value 对;
 * arrays 不为空时读取应答对象中该名字的数组, 否则整个应答按返回类型解析。
 */
public class ApiInvokeHandler implements InvocationHandler {

    public static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory())
            .create();

    private static final int TIMEOUT = 30 * 1000;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        ApiInfo info = method.getAnnotation(ApiInfo.class);
        if (info == null) {
            throw new UnsupportedOperationException(method.getName() + " has no ApiInfo");
        }

        Annotation[][] annotations = method.getParameterAnnotations();
        int urlArgCount = 0;
        for (Annotation[] paramAnnotations : annotations) {
            for (Annotation annotation : paramAnnotations) {
                if (annotation instanceof ApiParams) {
                    urlArgCount++;
                }
            }
        }
        Object[] urlArgs = new Object[urlArgCount];
        List<String[]> params = new ArrayList<String[]>();
        List<Object[]> entities = new ArrayList<Object[]>();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof ApiParams) {
                    urlArgs[((ApiParams) annotation).value()] = args[i];
                } else if (annotation instanceof Params) {
                    if (args[i] != null) {
                        params.add(new String[] { ((Params) annotation).value(), String.valueOf(args[i]) });
                    }
                } else if (annotation instanceof PostEntity) {
                    if (args[i] != null) {
                        entities.add(new Object[] { annotation, String.valueOf(args[i]) });
                    }
                }
            }
        }
        String[] defaultArgs = info.defaultArgs();
        for (int i = 0; i + 1 < defaultArgs.length; i += 2) {
            params.add(new String[] { defaultArgs[i], defaultArgs[i + 1] });
        }

        String url = info.host() + String.format(info.url(), urlArgs);
        String body = execute(info.method(), url, params, entities);
        return parse(body, method.getGenericReturnType(), info.arrays());
    }

    /**
     * 发送请求, 返回 2xx 应答的内容; 当前用户的 access token 作为 Authorization: Bearer 发送,
     * app.lastKnownLocation 作为 X-Location: "lat,lng" 发送。
     *
     * @param params   name/value 对: GET 时是 query, POST 时是表单 (有 entities 时是 multipart 的文本 part)
     * @param entities {PostEntity, value} 对: multipart 的 part
     * @throws ApiError 非 2xx 的应答
     */
    static String execute(HttpMethod method, String url, List<String[]> params, List<Object[]> entities)
            throws IOException, ApiError {
        ChannelApplication app = ChannelApplication.getApp();
        String query = encode(params);
        if (method == HttpMethod.GET && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(NetworkUtils.serverUrl(app, url))
                .openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            Session session = Session.get(app);
            if (session != null) {
                connection.setRequestProperty("Authorization", "Bearer " + session.accessToken);
            }
            Location location = app.lastKnownLocation;
            if (location != null) {
                connection.setRequestProperty("X-Location", location.getLatitude() + "," + location.getLongitude());
            }
            if (method == HttpMethod.POST) {
                String contentType;
                byte[] body;
                if (entities.isEmpty()) {
                    contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                    body = query.getBytes("UTF-8");
                } else {
                    HttpEntity entity = multipart(params, entities);
                    contentType = entity.getContentType().getValue();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    body = out.toByteArray();
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            String content = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status < 200 || status >= 300) {
                throw new ApiError(status, content);
            }
            return content;
        } finally {
            connection.disconnect();
        }
    }

    private static HttpEntity multipart(List<String[]> params, List<Object[]> entities) {
        ContentType text = ContentType.create("text/plain", "UTF-8");
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (String[] param : params) {
            builder.addPart(param[0], new StringBody(param[1], text));
        }
        for (Object[] entity : entities) {
            PostEntity postEntity = (PostEntity) entity[0];
            String value = (String) entity[1];
            switch (postEntity.type()) {
                case IMAGE:
                    builder.addPart(postEntity.name(), new FileBody(new File(value)));
                    break;
                case TEXT:
                default:
                    builder.addPart(postEntity.name(), new StringBody(value, text));
                    break;
            }
        }
        return builder.build();
    }

    private static String encode(List<String[]> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 按返回类型解析应答
     */
    static Object parse(String body, Type returnType, String arrays) throws Exception {
        if (returnType == void.class || returnType == Void.class) {
            return null;
        }
        if (arrays != null && arrays.length() > 0) {
            JsonObject object = GSON.fromJson(body, JsonObject.class);
            JsonElement element = object == null ? null : object.get(arrays);
            JsonArray array = element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
            Type elementType = Object.class;
            if (returnType instanceof ParameterizedType) {
                elementType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
            }
            if (elementType == JSONObject.class) {
                ArrayList<JSONObject> list = new ArrayList<JSONObject>(array.size());
                for (JsonElement item : array) {
                    list.add(new JSONObject(item.toString()));
                }
                return list;
            }
            ArrayList<Object> list = new ArrayList<Object>(array.size());
            for (JsonElement item : array) {
                list.add(GSON.fromJson(item, elementType));
            }
            return list;
        }
        if (returnType == JSONObject.class) {
            return new JSONObject(body);
        }
        return GSON.fromJson(body, returnType);
    }

    /**
     * 枚举在 json 中是小写的名字 (与 ContentType 等的 toString 一致), 读取时不区分大小写
     */
    static class LowerCaseEnumTypeAdapterFactory implements TypeAdapterFactory {

        @Override
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
                return null;
            }
            if (!rawType.isEnum()) {
                rawType = rawType.getSuperclass();
            }
            final Class<? extends Enum> enumType = (Class<? extends Enum>) rawType;
            return (TypeAdapter<T>) new TypeAdapter<Enum>() {
                @Override
                public void write(JsonWriter out, Enum value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.name().toLowerCase());
                    }
                }

                @Override
                public Enum read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    String name = in.nextString();
                    for (Enum constant : enumType.getEnumConstants()) {
                        if (constant.name().equalsIgnoreCase(name)) {
                            return constant;
                        }
                    }
                    return null;
                }
            };
        }
    }
}
