package com.lanneTec.indication.ResultPages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import util.ReadIsUtil;

/**
 * Raw processing result decoded from a byte buffer. AdcProcessResultXacdc reads these
 * package-private fields directly.
 */
public class AdcProcessResult {
    /**
     * частота входного сигнала
     */
    float frequency;
    /**
     * действующие Uр1 значения напряжений
     */
    float[] uRMS1;
    /**
     * действующие Iр1 значения токов
     */
    float[] iRMS1;
    /**
     * действующие Uра значения напряжений
     */
    float[] uRMSa;
    /**
     * действующие Iра значения токов
     */
    float[] iRMSa;
    /**
     * сдвиги фаз между напряжениями
     */
    float[] phUU;
    /**
     * сдвиги фаз между напряжениями и токами
     */
    float[] phUI;
    /**
     * модули  Uуk напряжений
     */
    float[] uSumetricC;
    /**
     * модули токов
     */
    float[] iSumetricC;
    /**
     * фазы симметричных составляющих
     */
    float[] phSumetricC;
    /**
     * мощности симметричных составляющих
     */
    float[] pSumetricC;
    /**
     * отношение обратной к прямой составляющей напряжения U2/U1
     */
    float uAsymCoef2;
    /**
     * -//- токов
     */
    float iAsymCoef2;
    /**
     * отношение нулевой к прямой составляющей напряжения U0/U1
     */
    float uAsymCoef0;
    /**
     * -//- токов
     */
    float iAsymCoef0;
    /**
     * сопротивления Z1 действит. часть
     */
    float[] resistReal;
    /**
     * сопротивления Z1 мнимая часть
     */
    float[] resistImag;
    /**
     * сопротивления Z1 модуль
     */
    float[] resistMod;
    /**
     * активн P1 мощн. основн. частоты
     */
    float[] powerP1;
    /**
     * реактив Q1 мощность основной частоты
     */
    float[] powerQ1;
    /**
     * полная мощность основной частоты
     */
    float[] powerS1;
    /**
     * активная мощность Pa
     */
    float[] powerPa;
    /**
     * реактивная мощность Qa
     */
    float[] powerQa;
    /**
     * полная мощность Sa
     */
    float[] powerSa;
    /**
     * K_P1 коэф перетока
     */
    float[] coefKp1;
    /**
     * K_Q1 коэф перетока
     */
    float[] coefKqp1;
    /**
     * K_Pa коэф перетока
     */
    float[] coefKpA;
    /**
     * K_Qa коэф перетока
     */
    float[] coefKqpA;
    /**
     * коэффициент искажения синусоидальности напряжения
     */
    float[] ukSineDist;
    /**
     * -//- токов
     */
    float[] ikSineDist;
    /**
     * коэффициент формы тока
     */
    float[] iKFactor;
    /**
     * коэффициент амплитуды напряжения
     */
    float[] uCrestFactor;
    /**
     * -//- тока
     */
    float[] iCrestFactor;

    /**
     * Trailing blocks of 8 floats and 8 ints, read after the measured values.
     */
    float[] params1;
    int[] params2;


    /**
     * Private, so instances come only from parse.
     */
    private AdcProcessResult() {
    }

    /**
     * Decodes fields from data starting at off, in declaration order. That is 115 values in all:
     * 1, ten arrays of 3, 4 scalars, three of 3, ten of 4, five of 3, 8 floats and 8 ints. The
     * read order is the buffer layout, so fields must not be reordered. Any IOException while
     * reading makes this return null instead of a partly filled object, so callers must check for
     * null.
     */
    public static AdcProcessResult parse(byte[] data, int off) {
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(data, off,
                data.length - off));
        AdcProcessResult pr = new AdcProcessResult();
        try {
            pr.frequency = ReadIsUtil.ReadFloat(is);
            pr.uRMS1 = ReadIsUtil.ReadFloatArray(is, 3);
            pr.iRMS1 = ReadIsUtil.ReadFloatArray(is, 3);
            pr.uRMSa = ReadIsUtil.ReadFloatArray(is, 3);
            pr.iRMSa = ReadIsUtil.ReadFloatArray(is, 3);
            pr.phUU = ReadIsUtil.ReadFloatArray(is, 3);
            pr.phUI = ReadIsUtil.ReadFloatArray(is, 3);
            // Symmetric component arrays keep the buffer's order here. AdcProcessResultXacdc
            // reorders them as indices 1, 2, 0.
            pr.uSumetricC = ReadIsUtil.ReadFloatArray(is, 3);
            pr.iSumetricC = ReadIsUtil.ReadFloatArray(is, 3);
            pr.phSumetricC = ReadIsUtil.ReadFloatArray(is, 3);
            pr.pSumetricC = ReadIsUtil.ReadFloatArray(is, 3);
            pr.uAsymCoef2 = ReadIsUtil.ReadFloat(is);
            pr.iAsymCoef2 = ReadIsUtil.ReadFloat(is);
            pr.uAsymCoef0 = ReadIsUtil.ReadFloat(is);
            pr.iAsymCoef0 = ReadIsUtil.ReadFloat(is);
            pr.resistReal = ReadIsUtil.ReadFloatArray(is, 3);
            pr.resistImag = ReadIsUtil.ReadFloatArray(is, 3);
            pr.resistMod = ReadIsUtil.ReadFloatArray(is, 3);
            // The power and flow coefficient arrays hold 4 values, unlike the 3-element arrays
            // around them.
            pr.powerP1 = ReadIsUtil.ReadFloatArray(is, 4);
            pr.powerQ1 = ReadIsUtil.ReadFloatArray(is, 4);
            pr.powerS1 = ReadIsUtil.ReadFloatArray(is, 4);
            pr.powerPa = ReadIsUtil.ReadFloatArray(is, 4);
            pr.powerQa = ReadIsUtil.ReadFloatArray(is, 4);
            pr.powerSa = ReadIsUtil.ReadFloatArray(is, 4);
            pr.coefKp1 = ReadIsUtil.ReadFloatArray(is, 4);
            pr.coefKqp1 = ReadIsUtil.ReadFloatArray(is, 4);
            pr.coefKpA = ReadIsUtil.ReadFloatArray(is, 4);
            pr.coefKqpA = ReadIsUtil.ReadFloatArray(is, 4);
            pr.ukSineDist = ReadIsUtil.ReadFloatArray(is, 3);
            pr.ikSineDist = ReadIsUtil.ReadFloatArray(is, 3);
            pr.iKFactor = ReadIsUtil.ReadFloatArray(is, 3);
            pr.uCrestFactor = ReadIsUtil.ReadFloatArray(is, 3);
            pr.iCrestFactor = ReadIsUtil.ReadFloatArray(is, 3);
            pr.params1 = ReadIsUtil.ReadFloatArray(is, 8);
            pr.params2 = ReadIsUtil.ReadIntArray(is, 8);
        } catch (IOException e) {
            pr = null;
        }
        return pr;
    }
}
