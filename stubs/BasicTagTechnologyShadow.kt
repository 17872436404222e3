// Empty shadow, registered for the whole run in robolectric.properties: it takes the place of
// Robolectric's ShadowBasicTagTechnology, which fakes connect(), so that the framework's own
// NfcA and Ndef code talks to the stand-in tag.
package com.example.ndefnfc.stubs

import org.robolectric.annotation.Implements

@Implements(className = "android.nfc.tech.BasicTagTechnology")
class BasicTagTechnologyShadow
