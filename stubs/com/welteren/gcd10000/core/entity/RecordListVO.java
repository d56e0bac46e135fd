package com.welteren.gcd10000.core.entity;

// Stand-in for the PPCS device SDK's recording entry (com.welteren.gcd10000.core.entity.RecordListVO):
// one recording's start and end as "yyyyMMdd HH:mm:ss".

import java.io.Serializable;

public class RecordListVO implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String start_time;
    private final String end_time;

    public RecordListVO(String start_time, String end_time) {
        this.start_time = start_time;
        this.end_time = end_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
