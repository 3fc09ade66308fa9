package com.lanneTec;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Класс для сериализации и десериализации объектов
 *
 */
public class SerializerClass {
	/**
     * Сериализация объекта.
     * @param object Объект для сериализации.
     * @return Массив байтов, хранящий в себе сериализованную последовательность байт.
     */
    public static byte[] serializeObject(Object object){
        //Выходной поток
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            //Создаём поток, который будет сериализовывать объекты
            ObjectOutput out = new ObjectOutputStream(bos);
            //Пишем в выходной поток
            out.writeObject(object);
            // Closing flushes the object stream's buffer into bos; reading bos before this can
            // give incomplete bytes.
            out.close();

            //Получаем массив байт содержащий последовательность байт, в которые был преобразован объект
            return bos.toByteArray();
        }
        catch (IOException ioe) {
            Log.e("serializeObject", "error", ioe);

            // Callers get null on failure and must handle it.
            return null;
        }
    }
    
    /**
     * Десериализация объекта.
     * @param bytes Массив байт.
     * @return Объект, полученный в результате десериализации.
     */
    public static Object deserializeObject(byte[] bytes){
        try {
            //Объект будет считываться из массива байт
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));

            Object object = in.readObject();
            in.close();

            return object;
        }
        catch (ClassNotFoundException cnfe) {
            // Happens when the stored bytes name a class not present in this build; null is
            // returned.
            Log.e("deserializeObject", "class not found error", cnfe);

            return null;
        }
        catch (IOException ioe) {
            Log.e("deserializeObject", "io error", ioe);

            return null;
        }
    }
}
