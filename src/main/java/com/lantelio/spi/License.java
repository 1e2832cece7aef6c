package com.lantelio.spi;

/**
 * A licence of the library, as handed out by the licence factory.
 */
public interface License
{
}
