package com.obbelio.data;

/**
 * The set of all global inspection constants.
 */
public final class InspectionConstants
{
    /**
     * The maximum number of appendices.
     */
    public final static int MAX_APPENDIX_NUMBER = 10;
}
