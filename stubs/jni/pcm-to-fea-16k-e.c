/*
 * Stand-in for the native library pcm-to-fea-16k-e (com.prilaren.android.pcmtofea.PcmToFea16kE):
 * plain features from 16 kHz PCM, see pcmtofea.h.
 */
#define FEA_RATE 16000
#define FEA_FN(name) Java_com_prilaren_android_pcmtofea_PcmToFea16kE_##name
#include "pcmtofea.h"
