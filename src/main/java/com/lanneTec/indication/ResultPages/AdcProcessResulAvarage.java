/*
 * Averages a sliding window of measurement results. put appends one result and drops the oldest,
 * so the window never holds more than the set count, and once it is full put builds a new result
 * from all entries. Magnitudes such as voltages, currents and distortion coefficients are combined
 * as root mean square: squares are summed, then div takes the square root of the mean. Powers,
 * impedances, transfer coefficients and DC values use the plain mean. Phases get a wraparound
 * guard: sum keeps per slot a sum shifted into 0..360 and the smallest absolute phase, and div
 * uses the shifted mean when every phase lies more than 90 degrees from zero.
 */
package com.lanneTec.indication.ResultPages;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class AdcProcessResulAvarage {

    /**
     * Holds the caller's result objects in arrival order; the head is the oldest and is polled
     * first.
     */
    private Queue<AdcProcessResultXacdc> mAverage;
    /**
     * Window length; put returns null until this many results are queued.
     */
    private final int mCount;

    /**
     * mPhFilter sums phases shifted into 0..360, and mPhOffset keeps the smallest absolute phase
     * in the window. Both are re-initialised at the start of every full-window pass in put, and
     * so are mPhSmcFilter and mPhSmcOffset, their counterparts for each symmetric-component row.
     */
    private final float[][] mPhFilter = new float[3][3];
    private final float[][] mPhOffset = new float[3][3];

    private final float[] mPhSmcFilter = new float[3];
    private final float[] mPhSmcOffset = new float[3];

    public AdcProcessResulAvarage(int count) {
        mCount = count;
        reset();
    }

    /**
     * Empties the window, so put returns null again until count new results arrive; the phase
     * tracking arrays are refilled by put before each average.
     */
    public void reset() {
        mAverage = new LinkedList<AdcProcessResultXacdc>();
    }

    public AdcProcessResultXacdc put(AdcProcessResultXacdc pr) {
        // Trims to count-1 before the add, so a full window holds exactly count entries and the
        // divisor in div matches the number summed.
        while (mAverage.size() >= mCount)
            mAverage.poll();

        mAverage.add(pr);
        if (mAverage.size() >= mCount) {
            // The tracking arrays must be reset before the sum pass, because sum only adds to them
            // and lowers them.
            for (int i = 0; i < 3; i++) {
                Arrays.fill(mPhFilter[i], 0);
                Arrays.fill(mPhOffset[i], 180);
                mPhSmcFilter[i] = 0;
                mPhSmcOffset[i] = 180;
            }

            // The fresh accumulator starts at zero in every field, which the additions in sum rely
            // on.
            AdcProcessResultXacdc pr1 = new AdcProcessResultXacdc();

            Iterator<AdcProcessResultXacdc> itr = mAverage.iterator();
            while (itr.hasNext()) {
                sum(pr1, itr.next());
            }

            div(pr1, mCount);

            return pr1;
        } else
            return null;
    }

    /**
     * Adds one window entry into pr1; the 4x4 loop runs once, and each guard keeps indices inside
     * its array's shape, e.g. MP_U1_I1 only sees i<2, j<3.
     */
    private void sum(AdcProcessResultXacdc pr1, AdcProcessResultXacdc pr2) {
        pr1.MP_F += pr2.MP_F;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {

                /** МП_U1_I1 [2][3] */
                if (i < 2 && j < 3) {
                    pr1.MP_U1_I1[i][j] += Math.pow(pr2.MP_U1_I1[i][j], 2.0);
                    pr1.MP_Ua_Ia[i][j] += Math.pow(pr2.MP_Ua_Ia[i][j], 2.0);
                }

                /** МП_PHui_PHxau_PHxai[3][3]; */
                if (i < 3 && j < 3) {
                    float phTmp;
                    // The signed phase is summed as well, so div can use the plain mean when some
                    // phase is near zero.
                    pr1.MP_PHui_PHxau_PHxai[i][j] += (phTmp = pr2.MP_PHui_PHxau_PHxai[i][j]);

                    // Example: phases 179 and -179 add 179 and 181, total 360; the minimum
                    // absolute value stays 179, above 90, so div yields 360/2 = 180 instead of the
                    // signed mean 0.
                    mPhFilter[i][j] += (phTmp < 0) ? phTmp + 360 : phTmp;
                    float abs = Math.abs(pr2.MP_PHui_PHxau_PHxai[i][j]);
                    if (mPhOffset[i][j] > abs)
                        mPhOffset[i][j] = abs;
                }


                /** МП_SMCu_SMCi_SMCph[3][3]; */
                if (i < 3 && j < 3) {
                    // Columns 0 and 1 are magnitudes combined as RMS; column 2 is the phase,
                    // tracked per row in mPhSmcFilter and mPhSmcOffset.
                    if (j < 2) {
                        pr1.MP_SMCu_SMCi_SMCph[i][j] += Math.pow(pr2.MP_SMCu_SMCi_SMCph[i][j], 2.0);
                    } else {
                        float phTmp;
                        pr1.MP_SMCu_SMCi_SMCph[i][j] += (phTmp = pr2.MP_SMCu_SMCi_SMCph[i][j]);

                        mPhSmcFilter[i] += (phTmp < 0) ? phTmp + 360 : phTmp;
                        float abs = Math.abs(pr2.MP_SMCu_SMCi_SMCph[i][j]);
                        if (mPhSmcOffset[i] > abs)
                            mPhSmcOffset[i] = abs;
                    }
                }

                /** МП_KAS2_KAS0[2][2]; */
                if (i < 2 && j < 2) {
                    pr1.MP_KAS2_KAS0[i][j] += Math.pow(pr2.MP_KAS2_KAS0[i][j], 2.0);
                }

                /** МП_Rz_Rr_Rx[3][3]; */
                if (i < 3 && j < 3) {
                    pr1.MP_Rz_Rr_Rx[i][j] += pr2.MP_Rz_Rr_Rx[i][j];
                }

                /** МП_Pp_Pq_Ps[3][4]; */
                /** МП_Ppa_Pqa_Psa[3][4]; */
                if (i < 3 && j < 4) {
                    pr1.MP_Pp_Pq_Ps[i][j] += pr2.MP_Pp_Pq_Ps[i][j];
                    pr1.MP_Ppa_Pqa_Psa[i][j] += pr2.MP_Ppa_Pqa_Psa[i][j];
                }

                /** МП_SMCp[3]; */
                if (i < 3 && j < 1) {
                    pr1.MP_SMCp[i] += pr2.MP_SMCp[i];
                }
                /** МП_KQP1_KQPa[4][4]; */
                pr1.MP_KQP1_KQPa[i][j] += pr2.MP_KQP1_KQPa[i][j];

                /** МП_KSNu_KSNi[2][3]; */
                if (i < 2 && j < 3) {
                    pr1.MP_KSNu_KSNi[i][j] += Math.pow(pr2.MP_KSNu_KSNi[i][j], 2.0);
                }

                /** МП_KFR_CFRi_CFRu[3][3]; */
                if (i < 3 && j < 3) {
                    pr1.MP_KFR_CFRi_CFRu[i][j] += Math.pow(pr2.MP_KFR_CFRi_CFRu[i][j], 2.0);
                }

            }
        }

        pr1.MP_DCU += pr2.MP_DCU;
        pr1.MP_DCI += pr2.MP_DCI;
        pr1.MP_DCR += pr2.MP_DCR;
        pr1.MP_DCPW += pr2.MP_DCPW;

    }

    /**
     * Turns the sums into averages; it must follow the sum pass of the same put, because the phase
     * branches read the mPhFilter and mPhOffset values that pass left.
     */
    private void div(AdcProcessResultXacdc pr, int count) {

        pr.MP_F /= count;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {

                /** МП_U1_I1 [2][3] */
                if (i < 2 && j < 3) {
                    pr.MP_U1_I1[i][j] = (float) Math.sqrt(pr.MP_U1_I1[i][j] / count);
                    pr.MP_Ua_Ia[i][j] = (float) Math.sqrt(pr.MP_Ua_Ia[i][j] / count);
                }

                /** МП_PHui_PHxau_PHxai[3][3]; */
                if (i < 3 && j < 3) {
                    // A minimum absolute phase above 90 means every value lies near ±180, where
                    // signed values would cancel; the shifted mean is mapped back by subtracting
                    // 360 when it exceeds 180, e.g. 190 becomes -170.
                    if (mPhOffset[i][j] > 90) {
                        pr.MP_PHui_PHxau_PHxai[i][j] = mPhFilter[i][j] / count;
                        if (pr.MP_PHui_PHxau_PHxai[i][j] > 180)
                            pr.MP_PHui_PHxau_PHxai[i][j] -= 360;
                    } else {
                        // Some phase lies within 90 degrees of zero, so the signed mean is kept.
                        pr.MP_PHui_PHxau_PHxai[i][j] /= count;
                    }
                }

                /** МП_SMCu_SMCi_SMCph[3][3]; */
                if (i < 3 && j < 3) {
                    if (j < 2) {
                        pr.MP_SMCu_SMCi_SMCph[i][j] = (float) Math.sqrt(pr.MP_SMCu_SMCi_SMCph[i][j] / count);
                    } else {
                        if (mPhSmcOffset[i] > 90) {
                            pr.MP_SMCu_SMCi_SMCph[i][j] = mPhSmcFilter[i] / count;
                            if (pr.MP_SMCu_SMCi_SMCph[i][j] > 180)
                                pr.MP_SMCu_SMCi_SMCph[i][j] -= 360;
                        } else {
                            pr.MP_SMCu_SMCi_SMCph[i][j] /= count;
                        }
                    }
                }

                /** МП_KAS2_KAS0[2][2]; */
                if (i < 2 && j < 2) {
                    pr.MP_KAS2_KAS0[i][j] = (float) Math.sqrt(pr.MP_KAS2_KAS0[i][j] / count);
                }

                /** МП_Rz_Rr_Rx[3][3]; */
                if (i < 3 && j < 3) {
                    pr.MP_Rz_Rr_Rx[i][j] /= count;
                }

                /** МП_Pp_Pq_Ps[3][4]; */
                /** МП_Ppa_Pqa_Psa[3][4]; */
                if (i < 3 && j < 4) {
                    pr.MP_Pp_Pq_Ps[i][j] /= count;
                    pr.MP_Ppa_Pqa_Psa[i][j] /= count;
                }

                /** МП_SMCp[3]; */
                if (i < 3 && j < 1) {
                    pr.MP_SMCp[i] /= count;
                }
                /** МП_KQP1_KQPa[4][4]; */
                pr.MP_KQP1_KQPa[i][j] /= count;

                /** МП_KSNu_KSNi[2][3]; */
                if (i < 2 && j < 3) {
                    pr.MP_KSNu_KSNi[i][j] = (float) Math.sqrt(pr.MP_KSNu_KSNi[i][j] / count);
                }

                /** МП_KFR_CFRi_CFRu[3][3]; */
                if (i < 3 && j < 3) {
                    pr.MP_KFR_CFRi_CFRu[i][j] = (float) Math.sqrt(pr.MP_KFR_CFRi_CFRu[i][j] / count);
                }

            }
        }

        // MP_DCR is the mean of the per-result ratios, not recomputed from the averaged voltage
        // and current.
        pr.MP_DCU /= count;
        pr.MP_DCI /= count;
        pr.MP_DCR /= count;
        pr.MP_DCPW /= count;

    }
}
