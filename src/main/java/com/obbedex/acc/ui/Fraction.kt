package com.obbedex.acc.ui

/**
 * A height:width ratio compared with `<` (DialogLayoutUtil, AccDialog, ConfirmNewDialog): the
 * platform's Rational, which takes (numerator, denominator) and is Comparable.
 */
typealias Fraction = android.util.Rational
