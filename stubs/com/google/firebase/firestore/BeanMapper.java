/*
 * Stand-in for Cloud Firestore: turns the app's objects into stored fields and back. Beans map
 * through their public getters and setters (get/is/set, the name's first letter lower-cased)
 * and public fields, skipping @Exclude; maps and lists map element by element. Whole numbers are
 * stored as Long, fractions as Double; unknown stored fields are ignored when reading.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BeanMapper {

    private BeanMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toDocument(Object data) {
        Object value = toValue(data);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map or a custom object, but it was " + data);
        }
        return (Map<String, Object>) value;
    }

    static Object toValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        // Enums are stored by toString rather than name(), so an override changes what convert
        // later passes to Enum.valueOf; the library stores the name and rejects a Character.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        // Any Collection becomes a list here, a Set included; the library accepts only a List.
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(toValue(element));
            }
            return list;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type turn into strings, e.g. 1 into "1", unlike the library, which
                // requires String keys.
                fields.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return fields;
        }
        // Anything else maps as a bean, with no error when it has no properties, so an array
        // becomes an empty map; the library rejects arrays and classes with no properties.
        try {
            for (Method method : value.getClass().getMethods()) {
                // Only @Exclude is honored; annotations such as @PropertyName and @ServerTimestamp
                // have no effect here, unlike the library.
                String name = propertyOfGetter(method);
                if (name != null) {
                    fields.put(name, toValue(method.invoke(value)));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                    fields.put(field.getName(), toValue(field.get(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not read " + value.getClass().getName(), e);
        }
        return fields;
    }

    private static String propertyOfGetter(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        Class<?> type = method.getReturnType();
        if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    static <T> T toBean(Map<String, Object> fields, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            Map<String, Method> setters = new LinkedHashMap<>();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers()) && !method.isAnnotationPresent(Exclude.class)) {
                    setters.put(decapitalize(name.substring(3)), method);
                }
            }
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                Method setter = setters.get(entry.getKey());
                if (setter != null) {
                    Object value = convert(entry.getValue(), setter.getGenericParameterTypes()[0], entry.getKey());
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, value);
                    }
                    continue;
                }
                Field field = publicField(type, entry.getKey());
                if (field != null) {
                    Object value = convert(entry.getValue(), field.getGenericType(), entry.getKey());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(bean, value);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName()
                    + " needs a public no-argument constructor and accessible properties", e);
        }
    }

    private static Field publicField(Class<?> type, String name) {
        try {
            Field field = type.getField(name);
            return Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Exclude.class) ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type, String name) {
        if (type instanceof WildcardType) {
            type = ((WildcardType) type).getUpperBounds()[0];
        }
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (value == null || raw == Object.class) {
            return value;
        }
        if (raw == int.class || raw == Integer.class) {
            // A long beyond the int range wraps, e.g. 4294967297 becomes 1, where the library
            // throws.
            return ((Number) expect(value, Number.class, name)).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) expect(value, Number.class, name)).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) expect(value, Number.class, name)).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return ((Number) expect(value, Number.class, name)).floatValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return expect(value, Boolean.class, name);
        }
        if (raw == String.class) {
            return expect(value, String.class, name);
        }
        if (raw == Date.class) {
            return new Date(((Date) expect(value, Date.class, name)).getTime());
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, (String) expect(value, String.class, name));
        }
        Type[] arguments = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (raw.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) expect(value, List.class, name)) {
                list.add(convert(element, arguments[0], name));
            }
            return list;
        }
        if (raw.isAssignableFrom(LinkedHashMap.class)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) expect(value, Map.class, name)).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), arguments[arguments.length - 1], name));
            }
            return map;
        }
        return toBean((Map<String, Object>) expect(value, Map.class, name), raw);
    }

    private static Object expect(Object value, Class<?> type, String name) {
        if (!type.isInstance(value)) {
            throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                    + value.getClass().getName() + " to " + type.getSimpleName() + " (found in field '" + name + "')");
        }
        return value;
    }
}
