package com.zalvono.sylibx.pushutil.pair.data

/**
 * A key-exchange key pair of this device: the public key sent to the server and the private key
 * kept here.
 */
class KeyPair(val publicKeyByte: ByteArray, val privateKeyByte: ByteArray)
