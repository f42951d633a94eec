package com.obvito.WebEye;

/**
 * Holds the primary picture type from an access unit delimiter.
 */
class AUD {
	/* Access Unit Delimiter */
	int primary_pic_type;
}
