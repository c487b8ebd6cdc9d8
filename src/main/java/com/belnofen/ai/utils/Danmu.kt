/*
 * Declares an empty class with no members, state or behavior.
 */
package com.belnofen.ai.utils

class Danmu
