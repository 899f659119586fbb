package ru.pelraro.mrgservice;

import java.util.ArrayList;

/**
 * The SDK's loose list; nested maps and lists are MRGSMap and MRGSList.
 */
public class MRGSList extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    public MRGSList() {
    }
}
