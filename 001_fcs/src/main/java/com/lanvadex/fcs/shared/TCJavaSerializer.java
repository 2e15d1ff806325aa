/*
 * Converts Java values to and from a tagged binary format on the TCDataParser buffer, with one set
 * of methods for both directions: super.writeMode decides whether each transfer method writes
 * holder[0] or fills it from the data. PutVar and GetVar go through transferValue, which calls
 * transferAmfValue to choose or read a one-byte type code and hand off to a per-type method.
 * Objects, maps and arrays call transferValue again for their members. Every object, map and array
 * is numbered in the order it is met, and the two index maps let a repeated object be written as a
 * two-byte reference and resolved again on reading. Both sides must meet objects in the same order
 * for the numbers to agree, and init() clears the numbering between values when replaceCurrent is
 * set.
 */
package com.lanvadex.fcs.shared;

import com.lanvadex.fcs.client.NetConnection;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TCJavaSerializer extends TCDataParser
{
    /**
     * Maps an object number, boxed as Integer, to the object read or written under it;
     * transferReference resolves references here when reading.
     */
    private Map objectsByIndex;
    /**
     * Reverse of objectsByIndex, keyed by the object itself; HashMap matches keys by equals and
     * hashCode, so a second object equal to an earlier one is written as a reference to the first.
     */
    private Map indexByObject;
    private Set writtenObjects;
    private boolean writeMode2;
    /**
     * Next number to hand out; both reader and writer take one per object, map or array before its
     * members are transferred, so the two sides assign the same numbers.
     */
    private int nextObjectIndex;
    private int unusedCounter;

    public TCJavaSerializer(byte[] data, int size)
    {
        super(data, size);
        this.objectsByIndex = new HashMap();
        this.indexByObject = new HashMap();
        this.writtenObjects = new HashSet();
        this.writeMode2 = false;
        this.nextObjectIndex = 0;
        this.unusedCounter = 0;
    }

    public TCJavaSerializer()
    {
        this.objectsByIndex = new HashMap();
        this.indexByObject = new HashMap();
        this.writtenObjects = new HashSet();
        this.writeMode2 = false;
        this.nextObjectIndex = 0;
        this.unusedCounter = 0;
    }

    public TCJavaSerializer(boolean writeMode2)
    {
        this.objectsByIndex = new HashMap();
        this.indexByObject = new HashMap();
        this.writtenObjects = new HashSet();
        this.writeMode2 = false;
        this.nextObjectIndex = 0;
        this.unusedCounter = 0;
        this.writeMode2 = writeMode2;
    }

    /**
     * Writes the name, when it is not null, and then the value; with replaceCurrent the numbering
     * is cleared afterwards, so the next value starts from zero and cannot refer to objects of
     * this one.
     */
    public final void PutVar(String name, Object value, boolean replaceCurrent)
    {
        this.trackWritten(value);
        this.transferValue(new Object[]
                {value}, new String[]
                {name});
        if (replaceCurrent)
        {
            this.init();
        }
    }

    public final void PutVar(Object value, boolean replaceCurrent)
    {
        this.PutVar(null, value, replaceCurrent);
    }

    public final Object GetVar(boolean replaceCurrent)
    {
        return this.GetVar(null, replaceCurrent);
    }

    /**
     * Passing a one-element name array also reads the name written before the value into name[0].
     * Type 9, which transferValue also reports when reading ran past the data, becomes END_MARKER
     * so callers can tell the end from a null value.
     */
    public final Object GetVar(String[] name, boolean replaceCurrent)
    {
        assert (!super.writeMode);
        Object[] result = new Object[]
        {null};
        int type = this.transferValue(result, name);
        if (type == 9)
        {
            result[0] = END_MARKER;
        }
        if (replaceCurrent)
        {
            this.init();
        }
        return result[0];
    }

    /**
     * Advances past one value without building it and returns its type code, or 9 when no bytes
     * are left. Fixed payloads are skipped by count: 8 bytes for a number, 10 for a date (8-byte
     * time plus 2-byte offset), 1 for a boolean; types 5, 6, 9 and 13 have no payload, so only
     * their type byte is consumed.
     */
    public final int skipVar()
    {
        if (this.GetPos() >= this.GetSize())
        {
            return 9;
        }
        byte type = this.GetByte();
        switch (type)
        {
            case 2:
            case 4:
                {
                    int length = this.GetWord();
                    this.SetPos(this.GetPos() + length);
                    break;
                }
            // The map's four-byte count is read but not used; entries are skipped as name and
            // value pairs until a value of type 9 closes the list.
            case 8:
                {
                    this.GetDWord();
                    while (true)
                    {
                        int length = this.GetWord();
                        this.SetPos(this.GetPos() + length);
                        if (this.skipVar() == 9)
                        {
                            break;
                        }
                    }
                    break;
                }
            // Array elements carry no names, so exactly the stored count of values is skipped.
            case 10:
                {
                    int size = this.GetDWord();
                    for (int counter = 0; counter < size; ++counter)
                    {
                        this.skipVar();
                    }
                    break;
                }
            case 0:
                {
                    this.SetPos(this.GetPos() + 8);
                    break;
                }
            case 11:
                {
                    this.SetPos(this.GetPos() + 10);
                    break;
                }
            case 1:
                {
                    this.SetPos(this.GetPos() + 1);
                    break;
                }
            case 7:
                {
                    // a reference is a two-byte index
                    this.SetPos(this.GetPos() + 2);
                    break;
                }
            case 16:
                {
                    // skip the class name, then the fields as for a plain object
                    int length = this.GetWord();
                    this.SetPos(this.GetPos() + length);
                }
            case 3:
                {
                    while (true)
                    {
                        int length = this.GetWord();
                        this.SetPos(this.GetPos() + length);
                        if (this.skipVar() == 9)
                        {
                            break;
                        }
                    }
                    break;
                }
            // Long strings carry a four-byte length where type 2 uses two bytes.
            case 12:
                {
                    int length = this.GetDWord();
                    this.SetPos(this.GetPos() + length);
                    break;
                }
        }
        return type;
    }

    /**
     * Called once per object, map or array, in the order they are met, so the numbers match the
     * ones the other side assigns.
     */
    private final void registerObject(Object obj, int id)
    {
        Integer key = new Integer(id);
        this.objectsByIndex.put(key, obj);
        this.indexByObject.put(obj, key);
        this.trackWritten(obj);
    }

    private final void trackWritten(Object obj)
    {
        this.writtenObjects.add(obj);
    }

    /**
     * Drops the object numbering so later values cannot refer back to earlier ones; only the two
     * index maps and the counter are reset.
     */
    private final void init()
    {
        this.objectsByIndex.clear();
        this.indexByObject.clear();
        this.nextObjectIndex = 0;
    }

    private final void transferString(String[] holder)
    {
        if (super.writeMode)
        {
            this.PutString(holder[0]);
        }
        else
        {
            holder[0] = this.GetString();
        }
    }

    /**
     * Every Number is sent as an 8-byte double, and reading always yields a Double, which
     * transferObject and transferArray narrow or unbox when needed.
     */
    private final void transferDouble(Object[] holder)
    {
        if (super.writeMode)
        {
            this.PutDouble(((Number) holder[0]).doubleValue());
        }
        else
        {
            holder[0] = new Double(this.GetDouble());
        }
    }

    /**
     * One byte, 1 for true and 0 for false; on reading, any nonzero byte counts as true.
     */
    private final void transferBoolean(Object[] holder)
    {
        if (super.writeMode)
        {
            this.PutByte((byte)(((Boolean) holder[0]).booleanValue() ? 1 : 0));
        }
        else
        {
            holder[0] = ((this.GetByte() != 0) ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * type is 2 or 12 and tells PutString and GetString which length width to use; type 4 also
     * arrives here, as 2.
     */
    private final void transferLongString(Object[] holder, int type)
    {
        if (super.writeMode)
        {
            this.PutString((String) holder[0], type);
        }
        else
        {
            holder[0] = this.GetString(type);
            this.trackWritten(holder[0]);
        }
    }

    /**
     * Writes the instant as milliseconds in a double, followed by a two-byte value built from
     * Calendar.ZONE_OFFSET plus DST_OFFSET; reading builds the Date from the milliseconds alone
     * and reads the offset only to move past it.
     */
    private final void transferDate(Object[] holder)
    {
        if (super.writeMode)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) holder[0]);
            this.PutDouble(calendar.getTime().getTime());
            this.PutWord(calendar.get(15) + calendar.get(16));
        }
        else
        {
            double time = this.GetDouble();
            double timeZoneOffset = this.GetWord();
            holder[0] = new Date((long) time);
            this.trackWritten(holder[0]);
        }
    }

    /**
     * A plain object is a list of named fields closed by a name and the type byte 9. Type 16 puts
     * the registered class name before the fields so the reader can rebuild that class; type 3 has
     * no class name and always becomes a HashMap on reading.
     */
    private final void transferObject(Object[] holder, int type)
    {
        if (super.writeMode)
        {
            // Numbered before its fields, so a field that points back to this object is written as
            // a reference.
            this.registerObject(holder[0], this.nextObjectIndex++);
            if (type == 16)
            {
                String remoteClass = NetConnection.getRegisteredName(holder[0].getClass());
                if (remoteClass != null)
                {
                    this.PutString(remoteClass);
                }
            }
            // getFields returns public fields only, inherited ones included, so non-public state
            // is not sent.
            Field[] fields = holder[0].getClass().getFields();
            for (int i = 0; i < fields.length; ++i)
            {
                // static fields belong to the class, not to the object sent
                if (Modifier.isStatic(fields[i].getModifiers()))
                {
                    continue;
                }
                try
                {
                    if (9 == this.transferValue(new Object[]
                            {fields[i].get(holder[0])}, new String[]
                            {
                                    fields[i].getName()}))
                    {
                        break;
                    }
                }
                catch (IllegalAccessException e)
                {
                }
            }
            // Closing pair: a name followed by type 9, which ends the reader's field loop.
            this.PutString(NetConnection.decodeString(""));
            this.PutByte((byte) 9);
        }
        else
        {
            Object[] fieldValue = new Object[1];
            String[] fieldName = new String[1];
            if (type == 16)
            {
                // The class name is always consumed, so if no class is registered under it the
                // fields that follow can still be read into a HashMap.
                Class cls = NetConnection.getRegisteredClass(this.GetString());
                if (cls != null)
                {
                    try
                    {
                        // Needs an accessible no-argument constructor. If that fails the object is
                        // read as type 3 instead, and because no number was used yet, the HashMap
                        // gets the number this object would have had.
                        holder[0] = cls.newInstance();
                        this.registerObject(holder[0], this.nextObjectIndex++);
                        while (this.transferValue(fieldValue, fieldName) != 9)
                        {
                            try
                            {
                                // Fields the class does not declare publicly are skipped, but
                                // their value has already been read, so the position stays in
                                // step.
                                Field field = cls.getField(fieldName[0]);
                                Object value = fieldValue[0];
                                if (value instanceof Number)
                                {
                                    // numbers arrive as doubles; a field of another number type takes them narrowed
                                    Number number = (Number) value;
                                    Class fieldType = field.getType();
                                    // Example: an int field that receives 3.7 gets 3 through
                                    // intValue, while a double field and non-number values are set
                                    // unchanged.
                                    if (fieldType == Integer.TYPE || fieldType == Integer.class) value = new Integer(number.intValue());
                                    else if (fieldType == Long.TYPE || fieldType == Long.class) value = new Long(number.longValue());
                                    else if (fieldType == Float.TYPE || fieldType == Float.class) value = new Float(number.floatValue());
                                    else if (fieldType == Short.TYPE || fieldType == Short.class) value = new Short(number.shortValue());
                                    else if (fieldType == Byte.TYPE || fieldType == Byte.class) value = new Byte(number.byteValue());
                                }
                                field.set(holder[0], value);
                            }
                            catch (NoSuchFieldException ignore)
                            {
                            }
                            catch (SecurityException ignore)
                            {
                            }
                            catch (IllegalAccessException ignore)
                            {
                                // a final field keeps its value; the rest of the object is still read
                            }
                        }
                        return;
                    }
                    catch (InstantiationException e)
                    {
                        type = 3;
                    }
                    catch (IllegalAccessException e)
                    {
                        type = 3;
                    }
                }
                else type = 3;
            }
            // Anonymous objects, and type 16 objects that could not be rebuilt, become a HashMap
            // from field name to value, numbered before their fields are read.
            if (type == 3)
            {
                holder[0] = new HashMap();
                this.registerObject(holder[0], this.nextObjectIndex++);
                while (true)
                {
                    if (this.transferValue(fieldValue, fieldName) == 9)
                    {
                        break;
                    }
                    ((Map) holder[0]).put(fieldName[0], fieldValue[0]);
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the name cannot be found.
     */
    public static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    /**
     * An array is a four-byte count followed by unnamed values. Writing accepts any array type
     * through java.lang.reflect.Array; reading chooses the result type from the classes of the
     * elements received.
     */
    private final void transferArray(Object[] holder)
    {
        Object[] element;
        if (super.writeMode)
        {
            // Numbered before its elements, matching the reader, which reserves arrayIndex before
            // reading them.
            this.registerObject(holder[0], this.nextObjectIndex++);
            final int length = Array.getLength(holder[0]);
            this.PutDWord(length);
            element = new Object[1];
            int i = 0;
            while (i < length)
            {
                element[0] = Array.get(holder[0], i);
                if (9 == this.transferValue(element, null))
                {
                    break;
                }
                else
                {
                    ++i;
                }
            }
            return;
        }
        else
        {
            final int declaredItems = this.GetDWord();
            // the writer numbers the array before its elements
            final int arrayIndex = this.nextObjectIndex++;
            // every element takes at least one byte, so the count cannot exceed the bytes left
            final int remaining = Math.max(this.GetSize() - this.GetPos(), 0);
            // Example: a declared count of 1,000,000 with 40 bytes left gives 40 slots, and a
            // negative count gives an empty array.
            final int numItems = (declaredItems < 0) ? 0 : Math.min(declaredItems, remaining);
            Class commonComponentType = null;
            element = new Object[1];
            final Object[] outObjs = new Object[numItems];
            int j = 0;
            while (j < numItems)
            {
                if (9 == this.transferValue(element, null))
                {
                    break;
                }
                else
                {
                outObjs[j] = element[0];
                // commonComponentType takes the class of the first non-null element and changes to
                // objectClass as soon as a later non-null element has a different class; nulls
                // never change it.
                if (element[0] != null && commonComponentType == null)
                {
                    commonComponentType = element[0].getClass();
                }
                else if (element[0] != null && commonComponentType != element[0].getClass())
                {
                    commonComponentType = (objectClass == null ? (objectClass = loadClass(NetConnection.decodeString(""))) : objectClass);
                }
                ++j;
                }
            }
            // All-null arrays, mixed arrays and classes not matched below stay as the Object[]
            // read; slots after an early type 9 stay null.
            if (commonComponentType == null || commonComponentType == (objectClass == null ? (objectClass = loadClass(NetConnection.decodeString(""))) : objectClass))
            {
                holder[0] = outObjs;
            }
            else if (commonComponentType == (booleanClass == null ? (booleanClass = loadClass(NetConnection.decodeString(""))) : booleanClass))
            {
                // Any element that is not Boolean.TRUE, null included, becomes false in the
                // boolean[].
                final boolean[] booleans = (boolean[]) Array.newInstance(Boolean.TYPE, numItems);
                for (int k = 0; k < numItems; ++k)
                {
                    booleans[k] = Boolean.TRUE.equals(outObjs[k]);
                }
                holder[0] = booleans;
            }
            else if (commonComponentType == (doubleClass == null ? (doubleClass = loadClass(NetConnection.decodeString(""))) : doubleClass))
            {
                final double[] doubles = (double[]) Array.newInstance(Double.TYPE, numItems);
                for (int k = 0; k < numItems; ++k)
                {
                    // Null elements become NaN, since a double[] cannot hold null.
                    doubles[k] = (outObjs[k] == null) ? Double.NaN : ((Double) outObjs[k]).doubleValue();
                }
                holder[0] = doubles;
            }
            else if (commonComponentType == (stringClass == null ? (stringClass = loadClass(NetConnection.decodeString(""))) : stringClass))
            {
                final String[] strings = (String[]) Array.newInstance(stringClass == null ? (stringClass = loadClass(NetConnection.decodeString(""))) : stringClass, numItems);
                for (int k = 0; k < numItems; ++k)
                {
                    strings[k] = (String) outObjs[k];
                }
                holder[0] = strings;
            }
            else if (commonComponentType == (dateClass == null ? (dateClass = loadClass(NetConnection.decodeString(""))) : dateClass))
            {
                final Date[] dates = (Date[]) Array.newInstance(dateClass == null ? (dateClass = loadClass(NetConnection.decodeString(""))) : dateClass, numItems);
                for (int k = 0; k < numItems; ++k)
                {
                    dates[k] = (Date) outObjs[k];
                }
                holder[0] = dates;
            }
            else
            {
                holder[0] = outObjs;
            }
            // The converted array is registered under the number reserved before the elements, so
            // later references receive the converted array.
            this.registerObject(holder[0], arrayIndex);
        }
    }

    /**
     * A map is a four-byte entry count followed by entries named by key.toString() and closed by a
     * name and type 9. The reader ignores the count and reads until the closing type, so keys
     * always come back as Strings.
     */
    private final void transferMap(Object[] holder)
    {
        if (super.writeMode)
        {
            final Map map = (Map) holder[0];
            this.registerObject(map, this.nextObjectIndex++);
            this.PutDWord(map.size());
            final Iterator it = map.entrySet().iterator();
            while (it.hasNext())
            {
                final Map.Entry entry = (Map.Entry) it.next();
                if (9 == this.transferValue(new Object[]
                        {
                                entry.getValue()}, new String[]
                        {
                                entry.getKey().toString()}))
                {
                    break;
                }
            }
            this.PutString(NetConnection.decodeString(""));
            this.PutByte((byte) 9);
        }
        else
        {
            final Map map = new HashMap();
            holder[0] = map;
            this.registerObject(map, this.nextObjectIndex++);
            this.GetDWord();
            final String[] name = new String[1];
            final Object[] value = new Object[1];
            while (this.transferValue(value, name) != 9)
            {
                map.put(name[0], value[0]);
            }
        }
    }

    private final void transferVoid(Object[] holder)
    {
    }

    private final void transferNull(Object[] holder)
    {
        if (super.writeMode)
        {
        }
        else
        {
            holder[0] = null;
        }
    }

    private final void transferUndefined(Object[] holder)
    {
        if (super.writeMode)
        {
        }
        else
        {
            holder[0] = null;
        }
    }

    /**
     * Writes the two-byte number of an object already numbered within this value; reading looks
     * the number up and yields null if nothing was registered under it.
     */
    private final void transferReference(Object[] holder)
    {
        if (super.writeMode)
        {
            assert this.indexByObject.containsKey(holder[0]);
            this.PutWord(this.indexOf(holder[0]));
        }
        else
        {
            final int referenceId = this.GetWord();
            holder[0] = this.objectsByIndex.get(new Integer(referenceId));
        }
    }

    /**
     * In read mode, a set super.overrun is reported as type 9, so every loop that reads until 9
     * also stops when the data runs out.
     */
    private final int transferValue(Object[] holder, String[] name)
    {
        int type = -1;
        if (super.writeMode)
        {
            this.GetPos();
            type = this.transferAmfValue(holder, name);
        }
        else
        {
            type = this.transferAmfValue(holder, name);
            if (super.overrun)
            {
                return 9;
            }
        }
        return type;
    }

    /**
     * Every value is laid out as an optional name string, a type byte, then that type's payload.
     * On writing the checks run in order, so strings, numbers and booleans always go by value even
     * if seen before, and any other object already numbered becomes a reference (7) before its
     * array, date, map or class is looked at.
     */
    private final int transferAmfValue(Object[] holder, String[] name)
    {
        byte type = 0;
        if (super.writeMode)
        {
            if (holder[0] == null)
            {
                type = 5;
            }
            else if (holder[0] instanceof String)
            {
                byte[] stringConv = null;
                try
                {
                    stringConv = ((String) holder[0]).getBytes(NetConnection.decodeString("VVE/="));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    assert false;
                    stringConv = new byte[0];
                }
                // The limit counts encoded bytes, not characters: a string whose encoding exceeds
                // 65535 bytes, too many for a two-byte length, is sent as type 12.
                if (stringConv.length > 65535)
                {
                    type = 12;
                }
                else
                {
                    type = 2;
                }
            }
            else if (holder[0] instanceof Number)
            {
                type = 0;
            }
            else if (holder[0] instanceof Boolean)
            {
                type = 1;
            }
            else if (this.isTracked(holder[0]))
            {
                type = 7;
            }
            else if (holder[0].getClass().isArray())
            {
                type = 10;
            }
            else if (holder[0] instanceof Date)
            {
                type = 11;
            }
            else if (holder[0] instanceof Map)
            {
                type = 8;
            }
            else if (holder[0] instanceof Object)
            {
                type = 3;
                // Objects whose class has a registered name are sent as type 16 so the reader can
                // rebuild that class.
                final String remoteClass = NetConnection.getRegisteredName(holder[0].getClass());
                if (remoteClass != null)
                {
                    type = 16;
                }
            }
            else
            {
                type = 13;
            }
            // A name is written only when one is given, so the reader must pass a name array
            // exactly where the writer passed a name, or the two fall out of step.
            if (name != null && name[0] != null)
            {
                this.transferString(name);
            }
            this.PutByte(type);
        }
        else
        {
            // Any non-null array makes the reader consume a name, even when name[0] is null on
            // entry.
            if (name != null)
            {
                this.transferString(name);
            }
            type = this.GetByte();
        }
        switch (type)
        {
            case 0:
                {
                    this.transferDouble(holder);
                    break;
                }
            case 1:
                {
                    this.transferBoolean(holder);
                    break;
                }
            case 2:
            case 12:
                {
                    this.transferLongString(holder, type);
                    break;
                }
            case 3:
            case 16:
                {
                    this.transferObject(holder, type);
                    break;
                }
            // Type 4 is read as a short string.
            case 4:
                {
                    this.transferLongString(holder, 2);
                    break;
                }
            case 5:
                {
                    this.transferNull(holder);
                    break;
                }
            // Types 6 and 13 both read as null.
            case 6:
            case 13:
                {
                    this.transferUndefined(holder);
                    break;
                }
            case 7:
                {
                    this.transferReference(holder);
                    break;
                }
            case 8:
                {
                    this.transferMap(holder);
                    break;
                }
            case 9:
                {
                    this.transferVoid(holder);
                    break;
                }
            case 10:
                {
                    this.transferArray(holder);
                    break;
                }
            case 11:
                {
                    this.transferDate(holder);
                    break;
                }
            default:
                {
                    assert false;
                    break;
                }
        }
        return type;
    }

    private final boolean isTracked(Object obj)
    {
        return this.indexByObject.containsKey(obj);
    }

    /**
     * Returns -1 for an object that was never numbered.
     */
    private final int indexOf(Object obj)
    {
        if (this.indexByObject.containsKey(obj))
        {
            return ((Integer) this.indexByObject.get(obj)).intValue();
        }
        return -1;
    }

    /**
     * END_MARKER is a plain Object compared by identity and is never stored as a decoded value.
     */
    static
    {
        END_MARKER = new Object();
    }
    public static final Object END_MARKER;
    /**
     * Classes cached on first use by transferArray through loadClass; each stays null until it is
     * needed, and stays null again if loading fails.
     */
    public static Class objectClass;
    public static Class booleanClass;
    public static Class doubleClass;
    public static Class stringClass;
    public static Class dateClass;
}
