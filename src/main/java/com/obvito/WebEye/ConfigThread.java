/*
 * Declares no members; an empty package-private marker type.
 */
package com.obvito.WebEye;

interface ConfigThread {
}
