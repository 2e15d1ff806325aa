package com.lanvadex.fcs.shared;

import com.lanvadex.fcs.client.NetConnection;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TCJavaSerializer extends TCDataParser
{
    private Map objectsByIndex;
    private Map indexByObject;
    private Set writtenObjects;
    private boolean writeMode2;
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

    public final void PutVar(String name, Object obj, boolean replaceCurrent)
    {
        this.trackWritten(obj);
        this.transferValue(new Object[]
                {obj}, new String[]
                {name});
        if (replaceCurrent)
        {
            this.init();
        }
    }

    public final void PutVar(Object obj, boolean replaceCurrent)
    {
        this.PutVar(null, obj, replaceCurrent);
    }

    public final Object GetVar(boolean replaceCurrent)
    {
        return this.GetVar((String[]) null, replaceCurrent);
    }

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
                    int len1 = this.GetWord();
                    this.SetPos(this.GetPos() + len1);
                    break;
                }
            case 8:
                {
                    this.GetDWord();
                    while (true)
                    {
                        int len4 = this.GetWord();
                        this.SetPos(this.GetPos() + len4);
                        if (this.skipVar() == 9)
                        {
                            break;
                        }
                    }
                    break;
                }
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
            case 7:
                {
                    this.SetPos(this.GetPos() + 1);
                    break;
                }
            case 16:
                {
                    // skip the class name, then the fields as for a plain object
                    int len5 = this.GetWord();
                    this.SetPos(this.GetPos() + len5);
                }
            case 3:
                {
                    while (true)
                    {
                        int len2 = this.GetWord();
                        this.SetPos(this.GetPos() + len2);
                        if (this.skipVar() == 9)
                        {
                            break;
                        }
                    }
                    break;
                }
            case 12:
                {
                    int len6 = this.GetDWord();
                    this.SetPos(this.GetPos() + len6);
                    break;
                }
        }
        return type;
    }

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

    private final void init()
    {
        this.objectsByIndex.clear();
        this.indexByObject.clear();
        this.nextObjectIndex = 0;
    }

    private final void transferString(String[] obj)
    {
        if (super.writeMode)
        {
            this.PutString(obj[0]);
        }
        else
        {
            obj[0] = this.GetString();
        }
    }

    private final void transferDouble(Object[] obj)
    {
        if (super.writeMode)
        {
            this.PutDouble(((Number) obj[0]).doubleValue());
        }
        else
        {
            obj[0] = new Double(this.GetDouble());
        }
    }

    private final void transferBoolean(Object[] obj)
    {
        if (super.writeMode)
        {
            this.PutByte((byte)(((Boolean) obj[0]).booleanValue() ? 1 : 0));
        }
        else
        {
            obj[0] = ((this.GetByte() != 0) ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    private final void transferLongString(Object[] obj, int type)
    {
        if (super.writeMode)
        {
            this.PutString((String) obj[0], type);
        }
        else
        {
            obj[0] = this.GetString(type);
            this.trackWritten(obj[0]);
        }
    }

    private final void transferDate(Object[] obj)
    {
        if (super.writeMode)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) obj[0]);
            this.PutDouble((double) calendar.getTime().getTime());
            this.PutWord(calendar.get(15) + calendar.get(16));
        }
        else
        {
            double time = this.GetDouble();
            double timeZoneOffset = (double) this.GetWord();
            obj[0] = new Date((long) time);
            this.trackWritten(obj[0]);
        }
    }

    private final void transferObject(Object[] obj, int nextIndex)
    {
        if (super.writeMode)
        {
            this.registerObject(obj[0], this.nextObjectIndex++);
            if (nextIndex == 16)
            {
                String remoteClass = NetConnection.getRegisteredName(obj[0].getClass());
                if (remoteClass != null)
                {
                    this.PutString(remoteClass);
                }
            }
            Field[] fields = obj[0].getClass().getFields();
            for (int numFields = 0; numFields < fields.length; ++numFields)
            {
                try
                {
                    if (9 == this.transferValue(new Object[]
                            {fields[numFields].get(obj[0])}, new String[]
                            {
                                    fields[numFields].getName()}))
                    {
                        break;
                    }
                }
                catch (IllegalAccessException ex)
                {
                }
            }
            this.PutString(NetConnection.decodeString(""));
            this.PutByte((byte) 9);
        }
        else
        {
            Object[] dv = new Object[1];
            String[] fieldName = new String[1];
            if (nextIndex == 16)
            {
                Class cls = NetConnection.getRegisteredClass(this.GetString());
                if (cls != null)
                {
                    try
                    {
                        obj[0] = cls.newInstance();
                        while (this.transferValue(dv, fieldName) != 9)
                        {
                            try
                            {
                                Field field = cls.getField(fieldName[0]);
                                field.set(obj[0], dv[0]);
                            }
                            catch (NoSuchFieldException ignore)
                            {
                            }
                            catch (SecurityException ignore2)
                            {
                            }
                        }
                        return;
                    }
                    catch (InstantiationException ex)
                    {
                        nextIndex = 3;
                    }
                    catch (IllegalAccessException ex2)
                    {
                        nextIndex = 3;
                    }
                }
                else nextIndex = 3;
            }
            if (nextIndex == 3)
            {
                obj[0] = new HashMap();
                this.registerObject(obj[0], this.nextObjectIndex++);
                while (true)
                {
                    if (this.transferValue(dv, fieldName) == 9)
                    {
                        break;
                    }
                    ((Map) obj[0]).put(fieldName[0], dv[0]);
                }
            }
        }
    }

    public static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException x)
        {
            return null;
        }
    }

    private final void transferArray(Object[] obj)
    {
        Object[] dv;
        if (super.writeMode)
        {
            this.registerObject(obj[0], this.nextObjectIndex++);
            final int length = Array.getLength(obj[0]);
            this.PutDWord(length);
            dv = new Object[1];
            int i = 0;
            while (i < length)
            {
                dv[0] = Array.get(obj[0], i);
                if (9 == this.transferValue(dv, null))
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
            // every element takes at least one byte, so the count cannot exceed the bytes left
            final int remaining = Math.max(this.GetSize() - this.GetPos(), 0);
            final int numItems = (declaredItems < 0) ? 0 : Math.min(declaredItems, remaining);
            Class commonComponentType = null;
            dv = new Object[1];
            final Object[] outObjs = new Object[numItems];
            int j = 0;
            while (j < numItems)
            {
                if (9 == this.transferValue(dv, null))
                {
                    break;
                }
                else
                {
                outObjs[j] = dv[0];
                if (dv[0] != null && commonComponentType == null)
                {
                    commonComponentType = dv[0].getClass();
                }
                else if (dv[0] != null && commonComponentType != dv[0].getClass())
                {
                    commonComponentType = (objectClass == null ? (objectClass = loadClass(NetConnection.decodeString(""))) : objectClass);
                }
                ++j;
                }
            }
            if (commonComponentType == null || commonComponentType == (objectClass == null ? (objectClass = loadClass(NetConnection.decodeString(""))) : objectClass))
            {
                obj[0] = outObjs;
            }
            else if (commonComponentType == (booleanClass == null ? (booleanClass = loadClass(NetConnection.decodeString(""))) : booleanClass))
            {
                final boolean[] booleans = (boolean[]) Array.newInstance(Boolean.TYPE, numItems);
                for (int k = 0; k < numItems; ++k)
                {
                    booleans[k] = ((Boolean) outObjs[k]).booleanValue();
                }
                obj[0] = booleans;
            }
            else if (commonComponentType == (doubleClass == null ? (doubleClass = loadClass(NetConnection.decodeString(""))) : doubleClass))
            {
                final double[] doubles = (double[]) Array.newInstance(Double.TYPE, numItems);
                for (int k = 0; k < numItems; ++k)
                {
                    doubles[k] = ((Double) outObjs[k]).doubleValue();
                }
                obj[0] = doubles;
            }
            else if (commonComponentType == (stringClass == null ? (stringClass = loadClass(NetConnection.decodeString(""))) : stringClass))
            {
                final String[] strings = (String[]) Array.newInstance(stringClass == null ? (stringClass = loadClass(NetConnection.decodeString(""))) : stringClass, numItems);
                for (int k = 0; k < numItems; ++k)
                {
                    strings[k] = (String) outObjs[k];
                }
                obj[0] = strings;
            }
            else if (commonComponentType == (dateClass == null ? (dateClass = loadClass(NetConnection.decodeString(""))) : dateClass))
            {
                final Date[] dates = (Date[]) Array.newInstance(dateClass == null ? (dateClass = loadClass(NetConnection.decodeString(""))) : dateClass, numItems);
                for (int k = 0; k < numItems; ++k)
                {
                    dates[k] = (Date) outObjs[k];
                }
                obj[0] = dates;
            }
            else
            {
                obj[0] = outObjs;
            }
        }
        this.registerObject(obj[0], this.nextObjectIndex++);
    }

    private final void transferMap(Object[] obj)
    {
        if (super.writeMode)
        {
            final Map map = (Map) obj[0];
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
            obj[0] = map;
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

    private final void transferVoid(Object[] obj)
    {
    }

    private final void transferNull(Object[] obj)
    {
        if (super.writeMode)
        {
        }
        else
        {
            obj[0] = null;
        }
    }

    private final void transferUndefined(Object[] obj)
    {
        if (super.writeMode)
        {
        }
        else
        {
            obj[0] = null;
        }
    }

    private final void transferReference(Object[] obj)
    {
        if (super.writeMode)
        {
            assert this.indexByObject.containsKey(obj[0]);
            this.PutWord(this.indexOf(obj[0]));
        }
        else
        {
            final int referenceId = this.GetWord();
            obj[0] = this.objectsByIndex.get(new Integer(referenceId));
        }
    }

    private final int transferValue(Object[] obj, String[] name)
    {
        int type = -1;
        if (super.writeMode)
        {
            this.GetPos();
            type = this.transferAmfValue(obj, name);
        }
        else
        {
            type = this.transferAmfValue(obj, name);
            if (super.overrun)
            {
                return 9;
            }
        }
        return type;
    }

    private final int transferAmfValue(Object[] obj, String[] name)
    {
        byte type = 0;
        if (super.writeMode)
        {
            if (obj[0] == null)
            {
                type = 5;
            }
            else if (obj[0] instanceof String)
            {
                byte[] stringConv = null;
                try
                {
                    stringConv = ((String) obj[0]).getBytes(NetConnection.decodeString("VVE/="));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    assert false;
                    stringConv = new byte[0];
                }
                if (stringConv.length > 65535)
                {
                    type = 12;
                }
                else
                {
                    type = 2;
                }
            }
            else if (obj[0] instanceof Number)
            {
                type = 0;
            }
            else if (obj[0] instanceof Boolean)
            {
                type = 1;
            }
            else if (this.isTracked(obj[0]))
            {
                type = 7;
            }
            else if (obj[0].getClass().isArray())
            {
                type = 10;
            }
            else if (obj[0] instanceof Date)
            {
                type = 11;
            }
            else if (obj[0] instanceof Map)
            {
                type = 8;
            }
            else if (obj[0] instanceof Object)
            {
                type = 3;
                final String remoteClass = NetConnection.getRegisteredName(obj[0].getClass());
                if (remoteClass != null)
                {
                    type = 16;
                }
            }
            else
            {
                type = 13;
            }
            if (name != null && name[0] != null)
            {
                this.transferString(name);
            }
            this.PutByte(type);
        }
        else
        {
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
                    this.transferDouble(obj);
                    break;
                }
            case 1:
                {
                    this.transferBoolean(obj);
                    break;
                }
            case 2:
            case 12:
                {
                    this.transferLongString(obj, type);
                    break;
                }
            case 3:
            case 16:
                {
                    this.transferObject(obj, type);
                    break;
                }
            case 4:
                {
                    this.transferLongString(obj, 2);
                    break;
                }
            case 5:
                {
                    this.transferNull(obj);
                    break;
                }
            case 6:
            case 13:
                {
                    this.transferUndefined(obj);
                    break;
                }
            case 7:
                {
                    this.transferReference(obj);
                    break;
                }
            case 8:
                {
                    this.transferMap(obj);
                    break;
                }
            case 9:
                {
                    this.transferVoid(obj);
                    break;
                }
            case 10:
                {
                    this.transferArray(obj);
                    break;
                }
            case 11:
                {
                    this.transferDate(obj);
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

    private final int indexOf(Object obj)
    {
        if (this.indexByObject.containsKey(obj))
        {
            return ((Integer) this.indexByObject.get(obj)).intValue();
        }
        return -1;
    }

    static
    {
        END_MARKER = new Object();
    }
    public static final Object END_MARKER;
    public static Class objectClass;
    public static Class booleanClass;
    public static Class doubleClass;
    public static Class stringClass;
    public static Class dateClass;
}
