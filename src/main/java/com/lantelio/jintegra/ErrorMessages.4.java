package com.lantelio.jintegra;

class ErrorMessages {

    static Class resourceClass;

    public static String _0X800401D0L = decodeString("");

    public static String _0X800401D1L = decodeString("");

    public static String _0X800401D2L = decodeString("");

    public static String _0X800401D3L = decodeString("");

    public static String _0X800401D4L = decodeString("");

    public static String _0X800401E0L = decodeString("");

    public static String _0X800401E1L = decodeString("");

    public static String _0X800401E2L = decodeString("");

    public static String _0X800401E3L = decodeString("");

    public static String _0X800401E4L = decodeString("");

    public static String _0X800401E5L = decodeString("");

    public static String _0X800401E6L = decodeString("");

    public static String _0X800401E7L = decodeString("");

    public static String _0X800401E8L = decodeString("");

    public static String _0X800401E9L = decodeString("");

    public static String _0X800401EAL = decodeString("");

    public static String _0X800401EBL = decodeString("");

    public static String _0X800401ECL = decodeString("");

    public static String _0X800401EDL = decodeString("");

    public static String _0X800401EEL = decodeString("");

    public static String _0X800401EFL = decodeString("");

    public static String _0X800401F0L = decodeString("");

    public static String _0X800401F1L = decodeString("");

    public static String _0X800401F2L = decodeString("");

    public static String _0X800401F3L = decodeString("");

    public static String _0X800401F4L = decodeString("");

    public static String _0X800401F5L = decodeString("");

    public static String _0X800401F6L = decodeString("");

    public static String _0X800401F7L = decodeString("");

    public static String _0X800401F8L = decodeString("");

    public static String _0X800401F9L = decodeString("");

    public static String _0X800401FAL = decodeString("");

    public static String _0X800401FBL = decodeString("");

    public static String _0X800401FCL = decodeString("");

    public static String _0X800401FDL = decodeString("");

    public static String _0X800401FEL = decodeString("");

    public static String _0X800401FFL = decodeString("");

    public static String _0X00040000L = decodeString("");

    public static String _0X00040001L = decodeString("");

    public static String _0X00040002L = decodeString("");

    public static String _0X00040100L = decodeString("");

    public static String _0X00040101L = decodeString("");

    public static String _0X00040102L = decodeString("");

    public static String _0X00040130L = decodeString("");

    public static String _0X00040140L = decodeString("");

    public static String _0X00040170L = decodeString("");

    public static String _0X00040171L = decodeString("");

    public static String _0X00040172L = decodeString("");

    public static String _0X00040180L = decodeString("");

    public static String _0X00040181L = decodeString("");

    public static String _0X00040182L = decodeString("");

    public static String _0X000401A0L = decodeString("");

    public static String _0X000401C0L = decodeString("");

    public static String _0X000401E2L = decodeString("");

    public static String _0X000401E4L = decodeString("");

    public static String _0X000401E5L = decodeString("");

    public static String _0X000401E6L = decodeString("");

    public static String _0X000401E7L = decodeString("");

    public static String _0X80080001L = decodeString("");

    public static String _0X80080002L = decodeString("");

    public static String _0X80080003L = decodeString("");

    public static String _0X80080004L = decodeString("");

    public static String _0X80080005L = decodeString("");

    public static String _0X80080006L = decodeString("");

    public static String _0X80080007L = decodeString("");

    public static String _0X80080008L = decodeString("");

    public static String _0X80080009L = decodeString("");

    public static String _0X80080010L = decodeString("");

    public static String _0X80080011L = decodeString("");

    public static String _0X00080012L = decodeString("");

    public static String _0X80020001L = decodeString("");

    public static String _0X80020003L = decodeString("");

    public static String _0X80020004L = decodeString("");

    public static String _0X80020005L = decodeString("");

    public static String _0X80020006L = decodeString("");

    public static String _0X80020007L = decodeString("");

    public static String _0X80020008L = decodeString("");

    public static String _0X80020009L = decodeString("");

    public static String _0X8002000AL = decodeString("");

    public static String _0X8002000BL = decodeString("");

    public static String _0X8002000CL = decodeString("");

    public static String _0X8002000DL = decodeString("");

    public static String _0X8002000EL = decodeString("");

    public static String _0X8002000FL = decodeString("");

    public static String _0X80020010L = decodeString("");

    public static String _0X80020011L = decodeString("");

    public static String _0X80028016L = decodeString("");

    public static String _0X80028018L = decodeString("");

    public static String _0X80028019L = decodeString("");

    public static String _0X8002801CL = decodeString("");

    public static String _0X8002801DL = decodeString("");

    public static String _0X80028027L = decodeString("");

    public static String _0X80028028L = decodeString("");

    public static String _0X80028029L = decodeString("");

    public static String _0X8002802AL = decodeString("");

    public static String _0X8002802BL = decodeString("");

    public static String _0X8002802CL = decodeString("");

    public static String _0X8002802DL = decodeString("");

    public static String _0X8002802EL = decodeString("");

    public static String _0X8002802FL = decodeString("");

    public static String _0X800288BDL = decodeString("");

    public static String _0X800288C5L = decodeString("");

    public static String _0X800288C6L = decodeString("");

    public static String _0X800288CFL = decodeString("");

    public static String _0X80028CA0L = decodeString("");

    public static String _0X80028CA1L = decodeString("");

    public static String _0X80028CA2L = decodeString("");

    public static String _0X80028CA3L = decodeString("");

    public static String _0X80029C4AL = decodeString("");

    public static String _0X80029C83L = decodeString("");

    public static String _0X80029C84L = decodeString("");

    public static String _0X80010001L = decodeString("");

    public static String _0X80010002L = decodeString("");

    public static String _0X80010003L = decodeString("");

    public static String _0X80010004L = decodeString("");

    public static String _0X80010005L = decodeString("");

    public static String _0X80010006L = decodeString("");

    public static String _0X80010007L = decodeString("");

    public static String _0X80010008L = decodeString("");

    public static String _0X80010009L = decodeString("");

    public static String _0X8001000AL = decodeString("");

    public static String _0X8001000BL = decodeString("");

    public static String _0X8001000CL = decodeString("");

    public static String _0X8001000DL = decodeString("");

    public static String _0X8001000EL = decodeString("");

    public static String _0X8001000FL = decodeString("");

    public static String _0X80010010L = decodeString("");

    public static String _0X80010011L = decodeString("");

    public static String _0X80010012L = decodeString("");

    public static String _0X80010100L = decodeString("");

    public static String _0X80010101L = decodeString("");

    public static String _0X80010102L = decodeString("");

    public static String _0X80010103L = decodeString("");

    public static String _0X80010104L = decodeString("");

    public static String _0X80010105L = decodeString("");

    public static String _0X80010106L = decodeString("");

    public static String _0X80010107L = decodeString("");

    public static String _0X80010108L = decodeString("");

    public static String _0X80010109L = decodeString("");

    public static String _0X8001010AL = decodeString("");

    public static String _0X8001010BL = decodeString("");

}
