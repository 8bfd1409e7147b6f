/*
 * Stand-in for the native library pcm-to-fea-8k (com.prilaren.android.pcmtofea.PcmToFea8kE):
 * plain features from 8 kHz PCM, see pcmtofea.h.
 */
#define FEA_RATE 8000
#define FEA_FN(name) Java_com_prilaren_android_pcmtofea_PcmToFea8kE_##name
#include "pcmtofea.h"
