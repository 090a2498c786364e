package com.ixvafen.imagepicker.util;

/**
 * Colour matrices (4 × 5, row-major, as android.graphics.ColorMatrix takes them) of the filter
 * tiles ImageEditActivity shows. Each row gives one output channel: R, G, B, A from the input's
 * R, G, B, A and an offset.
 */
public class BeautyUtil {

    /** 湖光掠影: cool and bright, greens and blues lifted. */
    public static final float[] colormatrix_huguang = {
            0.9f, 0, 0, 0, 0,
            0, 1.05f, 0, 0, 10,
            0, 0, 1.2f, 0, 20,
            0, 0, 0, 1, 0};

    /** 褐片: brown sepia. */
    public static final float[] colormatrix_hepian = {
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0};

    /** 蓝调: blue tone. */
    public static final float[] colormatrix_landiao = {
            0.8f, 0, 0, 0, 0,
            0, 0.9f, 0, 0, 0,
            0, 0, 1.3f, 0, 30,
            0, 0, 0, 1, 0};

    /** 清宁: light and slightly desaturated. */
    public static final float[] colormatrix_qingning = {
            0.85f, 0.1f, 0.05f, 0, 15,
            0.05f, 0.9f, 0.05f, 0, 15,
            0.05f, 0.1f, 0.85f, 0, 20,
            0, 0, 0, 1, 0};

    /** 夜色: darker with a blue cast. */
    public static final float[] colormatrix_yese = {
            0.7f, 0, 0, 0, -10,
            0, 0.75f, 0, 0, -5,
            0, 0, 0.95f, 0, 15,
            0, 0, 0, 1, 0};

    /** 复古: warm, faded. */
    public static final float[] colormatrix_fugu = {
            0.6f, 0.3f, 0.1f, 0, 20,
            0.2f, 0.6f, 0.1f, 0, 10,
            0.2f, 0.2f, 0.5f, 0, 0,
            0, 0, 0, 1, 0};

    /** 泛黄: yellowed, blue taken down. */
    public static final float[] colormatrix_huan_huang = {
            1.1f, 0, 0, 0, 10,
            0, 1.05f, 0, 0, 10,
            0, 0, 0.7f, 0, 0,
            0, 0, 0, 1, 0};

    /** 酒红: wine red. */
    public static final float[] colormatrix_jiuhong = {
            1.25f, 0, 0, 0, 10,
            0, 0.8f, 0, 0, 0,
            0, 0, 0.85f, 0, 0,
            0, 0, 0, 1, 0};

    /** 传统: mild warm contrast. */
    public static final float[] colormatrix_chuan_tong = {
            1.1f, 0.05f, 0, 0, -10,
            0, 1.05f, 0, 0, -10,
            0, 0, 0.95f, 0, -10,
            0, 0, 0, 1, 0};

    /** 锐色: high saturation and contrast. */
    public static final float[] colormatrix_ruise = {
            1.5f, -0.25f, -0.25f, 0, -20,
            -0.25f, 1.5f, -0.25f, 0, -20,
            -0.25f, -0.25f, 1.5f, 0, -20,
            0, 0, 0, 1, 0};

    /** 哥特: dark, hard and nearly grey. */
    public static final float[] colormatrix_gete = {
            1.2f, 0.3f, 0.1f, 0, -80,
            0.3f, 1.2f, 0.1f, 0, -80,
            0.3f, 0.3f, 1.0f, 0, -70,
            0, 0, 0, 1, 0};

    /** 梦幻: soft pink and violet. */
    public static final float[] colormatrix_menghuan = {
            0.9f, 0.1f, 0.1f, 0, 25,
            0.05f, 0.8f, 0.1f, 0, 15,
            0.1f, 0.1f, 0.9f, 0, 30,
            0, 0, 0, 1, 0};

    /** 浪漫: rosy. */
    public static final float[] colormatrix_langman = {
            1.1f, 0, 0, 0, 25,
            0, 0.95f, 0, 0, 10,
            0, 0, 1.0f, 0, 20,
            0, 0, 0, 1, 0};

    /** 淡雅: pale, low saturation. */
    public static final float[] colormatrix_danya = {
            0.6f, 0.3f, 0.1f, 0, 30,
            0.2f, 0.7f, 0.1f, 0, 30,
            0.2f, 0.3f, 0.5f, 0, 30,
            0, 0, 0, 1, 0};

    /** 胶片: green-tinted film. */
    public static final float[] colormatrix_jiao_pian = {
            0.9f, 0.1f, 0, 0, 0,
            0.05f, 1.0f, 0.05f, 0, 10,
            0, 0.1f, 0.8f, 0, 0,
            0, 0, 0, 1, 0};

    /** 光晕: brightened all over. */
    public static final float[] colormatrix_guangyun = {
            1.1f, 0, 0, 0, 40,
            0, 1.1f, 0, 0, 40,
            0, 0, 1.1f, 0, 40,
            0, 0, 0, 1, 0};

    /** 黑白: luminance grey. */
    public static final float[] colormatrix_heibai = {
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0};

    /** 怀旧: old photo, grey with a yellow cast. */
    public static final float[] colormatrix_huaijiu = {
            0.35f, 0.6f, 0.15f, 0, 20,
            0.3f, 0.55f, 0.15f, 0, 10,
            0.2f, 0.4f, 0.1f, 0, 0,
            0, 0, 0, 1, 0};

    /** 胶片2: the negative. */
    public static final float[] colormatrix_fanse = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0};
}
